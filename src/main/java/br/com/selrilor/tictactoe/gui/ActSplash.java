package br.com.selrilor.tictactoe.gui;

import android.os.Bundle;

import br.com.selrilor.cvbgame.gui.ActBaseSplash;

/**
 * Activity responsável por exibir a tela de splash.
 *
 */
public class ActSplash extends ActBaseSplash {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Alias of the activity the base splash opens next.
		appActivityAlias = "ACT_TTTG_MENU_TIPO";
	}
}
