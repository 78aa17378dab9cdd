/*
 * Gives the shared game-type menu the aliases it uses to open this game's single-player board and
 * its Bluetooth device menu.
 */
package br.com.selrilor.tictactoe.gui;

import android.os.Bundle;

import br.com.selrilor.cvbgame.gui.ActBaseMenuTipo;

/**
 * Activity responsável por exibir o menu principal
 *
 */
public class ActMenuTipo extends ActBaseMenuTipo {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appActivityTabuleiroSingleAlias	= "ACT_TTTG_TABULEIRO_SINGLE";
		appActivityMenuBTAlias			= "ACT_TTTG_MENU_BT";
	}

}
