/*
 * Fills in the shared Bluetooth device menu for this game: taps on a device go to
 * ItemClickListenerDevice, and the board opens by its alias with PLAYER_1 under ActTabuleiro's
 * player key.
 */
package br.com.selrilor.tictactoe.gui;

import android.os.Bundle;

import br.com.selrilor.cvbgame.gui.ActBaseMenuBT;
import br.com.selrilor.tictactoe.bluetooth.ItemClickListenerDevice;
import br.com.selrilor.tictactoe.game.Engine;

/**
 * Activity responsavel por gerenciar os dispositivos Bluetooth.
 *
 */
public class ActMenuBT extends ActBaseMenuBT {	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemClickListener		= new ItemClickListenerDevice();
		activityTabuleiroAlias 	= "ACT_TTTG_TABULEIRO";
		extraPlayer				= ActTabuleiro.EXTRA_PLAYER;
		player_1				= Engine.PLAYER_1;
	}
	
}
