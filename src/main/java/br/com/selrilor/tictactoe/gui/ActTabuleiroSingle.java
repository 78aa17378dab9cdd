/*
 * Runs a single-player tic-tac-toe screen where the local user is PLAYER_1 and the system plays
 * PLAYER_2, showing wins, draws and losses read from Engine's counters. A touch that the board
 * handles is followed by a check for a finished game. If the game goes on, a wait dialog appears
 * and a delayed message makes the system move one second later, and the game is checked again. A
 * finished game queues a delayed message that opens a new-game dialog; accepting it swaps who
 * starts, refreshes the score and restarts the board. Both delayed messages go through static
 * handlers holding weak references to the activity.
 */
package br.com.selrilor.tictactoe.gui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import br.com.selrilor.cvbgame.sound.Player;
import br.com.selrilor.cvbgame.util.AlertDialogNewGame;
import br.com.selrilor.cvbgame.util.Util;
import br.com.selrilor.tictactoe.R;
import br.com.selrilor.tictactoe.game.Engine;
import br.com.selrilor.tictactoe.game.Tabuleiro;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;

public class ActTabuleiroSingle extends SherlockActivity {

	private Tabuleiro tabuleiro;
	private byte localPlayer = Engine.PLAYER_1;
	/**
	 * Decides who moves first in the next game and flips after each accepted new game.
	 */
	private byte jogadorInicial = Engine.PLAYER_1;
	private ProgressDialog progressDialog;
	/**
	 * Delay in milliseconds used both for the system move and for the result alert.
	 */
	private final int TIME_WAIT_PROGRESS = 1000;
	private Handler handlerExibeAlerta = null;
	private Handler handlerExecutaMovimentoSistema = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tabuleiro);

		localPlayer = Engine.PLAYER_1;
		jogadorInicial = Engine.PLAYER_1;
		
		handlerExibeAlerta = new HandlerExibeAlerta(this);
		handlerExecutaMovimentoSistema = new HandlerExecutaMovimentoSistema(this);

		tabuleiro = (Tabuleiro) findViewById(R.id.tabuleiro);
		tabuleiro.setOnTouchListener(OnTouchListenerTabuleiro());

		Engine.limpaPlacar();
		configuraPlacar();

		iniciarJogo();

	}

	/**
	 * Reads the counters from the local player's side: with localPlayer PLAYER_1 and counts of 3
	 * for PLAYER_1 and 1 for PLAYER_2, it shows 3 wins and 1 loss; draws are shown as they are.
	 */
	private void configuraPlacar() {
		int vitoria;
		int empate = Engine.qtdGamesEmpatados;
		int derrota;

		if (localPlayer == Engine.PLAYER_1) {
			vitoria = Engine.qtdGamesPlayer1;
			derrota = Engine.qtdGamesPlayer2;
		} else {
			vitoria = Engine.qtdGamesPlayer2;
			derrota = Engine.qtdGamesPlayer1;
		}

		((TextView) findViewById(R.id.tv_vitoria)).setText(String
				.valueOf(vitoria));
		((TextView) findViewById(R.id.tv_empate)).setText(String
				.valueOf(empate));
		((TextView) findViewById(R.id.tv_derrota)).setText(String
				.valueOf(derrota));
	}

	private View.OnTouchListener OnTouchListenerTabuleiro() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The board handles the touch itself, and its result gates the rest, so only a
				// handled touch ending in ACTION_UP can lead to a system move.
				boolean executouTouchEmPosicao = tabuleiro
						.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP
						&& executouTouchEmPosicao) {
					// When the user's move ended the game, validarPartida has already queued the
					// alert, so no system move is scheduled.
					if (!validarPartida()) {
						progressDialog = Util.exibirProgressDialog(
								getAppContext(),
								getText(R.string.alerta_aguarde).toString(),
								getText(R.string.alerta_aguarda_jogada)
										.toString(),
								onClickCancelarEspera());
						progressDialog.show();
						// The wait dialog stays up for TIME_WAIT_PROGRESS (1000 ms) until the
						// handler dismisses it and plays.
						handlerExecutaMovimentoSistema.sendMessageDelayed(
								new Message(), TIME_WAIT_PROGRESS);

					}
				}
				// Returning true consumes every event, so the board keeps receiving the rest of
				// the gesture up to ACTION_UP.
				return true;
			}
		};
	}

	private DialogInterface.OnCancelListener onClickCancelarEspera() {
		return new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The system move still queued must not run on the finished screen.
				handlerExecutaMovimentoSistema.removeCallbacksAndMessages(null);
				// Cancelling the wait closes the whole screen, not just the dialog.
				dialog.dismiss();
				finish();
			}
		};
	}

	/**
	 * The local player is always PLAYER_1. jogadorInicial only decides who moves first; when it is
	 * PLAYER_2, the system plays at once.
	 */
	private void iniciarJogo() {
		tabuleiro.iniciarJogo(localPlayer);
		if (jogadorInicial == Engine.PLAYER_1) {
			Util.showInfo(this, getResources().getString(R.string.info_realizar_jogada),
					R.drawable.ic_launcher);
		} else {
			// When the system starts, it moves at once with no wait dialog.
			tabuleiro.executaMovimentoSistema(Engine.PLAYER_2);
		}
	}

	@Override
	public void onDestroy() {

		// A system move or result alert still queued must not run on the destroyed screen.
		handlerExecutaMovimentoSistema.removeCallbacksAndMessages(null);
		handlerExibeAlerta.removeCallbacksAndMessages(null);
		// A screen recreated after a rotation goes on with the same music.
		if (Player.PLAYER != null && isFinishing()) {
			Player.PLAYER.close();
			Player.PLAYER = null;
		}

		super.onDestroy();
	}

	/**
	 * Called after each user move and each system move. When the game is over, it queues the alert
	 * 1000 ms later and returns true.
	 */
	private boolean validarPartida() {
		if (tabuleiro.getEngine().gameIsFinished()) {
			handlerExibeAlerta.sendMessageDelayed(new Message(),
					TIME_WAIT_PROGRESS);
		}
		return tabuleiro.getEngine().gameIsFinished();
	}

	private void exibeAlertaNovaPartida() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String mensagem = "";

				// NO_WINNER means a draw; otherwise the winner is compared with localPlayer to
				// choose victory or defeat.
				if (tabuleiro.getEngine().getWinner() == Engine.NO_WINNER)
					mensagem = getText(R.string.alerta_empate).toString();
				else if (tabuleiro.getEngine().getWinner() == localPlayer)
					mensagem = getText(R.string.alerta_vitoria).toString();
				else
					mensagem = getText(R.string.alerta_derrota).toString();

				final AlertDialogNewGame dialog = new AlertDialogNewGame(
						getAppContext(), R.drawable.ic_launcher,
						getResources().getText(R.string.app_name).toString(),
						mensagem);
				dialog.setOnClickListenerBbNao(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				dialog.setOnClickListenerBbSim(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.getAlertDialog().dismiss();
						// The order matters because iniciarJogo reads jogadorInicial, so the
						// starter must be swapped before the restart. The score is refreshed to
						// include the finished game.
						inversaoJogadorInicial();
						configuraPlacar();
						iniciarJogo();
					}
				});
				dialog.show();
			}
		});
	}

	private void inversaoJogadorInicial() {
		// Alternates the starter: PLAYER_1 starts game 1, the system starts game 2, PLAYER_1
		// starts game 3, and so on.
		jogadorInicial = (jogadorInicial == Engine.PLAYER_1 ? Engine.PLAYER_2
				: Engine.PLAYER_1);
	}

	private Context getAppContext() {
		return this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int icon = 0;
		// New, paused and stopped mean the sound is not playing
		if (Player.PLAYER.getStatus() == Player.STATUS_NEW
				|| Player.PLAYER.getStatus() == Player.STATUS_PAUSED
				|| Player.PLAYER.getStatus() == Player.STATUS_STOPED) {
			icon = R.drawable.ic_sound_off;
		} else {
			icon = R.drawable.ic_sound_on;
		}
		// The single item's icon mirrors the current player status: sound off when not playing,
		// sound on otherwise.
		menu.add("SOUND").setIcon(icon)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		byte statusPlayer = Player.PLAYER.getStatus();
		// New, paused or stopped means not playing, so selecting the item starts the sound;
		// otherwise it pauses it.
		if (statusPlayer == Player.STATUS_NEW || statusPlayer == Player.STATUS_PAUSED
				|| statusPlayer == Player.STATUS_STOPED) {
			Player.PLAYER.start();
			item.setIcon(R.drawable.ic_sound_on);
		} else {
			Player.PLAYER.pause();
			item.setIcon(R.drawable.ic_sound_off);
		}

		return true;
	}

	private static class HandlerExibeAlerta extends Handler {

		/**
		 * The weak reference lets the activity be collected while a delayed message is still
		 * pending; if get() then returns null, the message is ignored.
		 */
		private final WeakReference<ActTabuleiroSingle> weakActivity;

		public HandlerExibeAlerta(ActTabuleiroSingle activity) {
			weakActivity = new WeakReference<ActTabuleiroSingle>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActTabuleiroSingle activity = weakActivity.get();
			if (activity != null) {
				activity.exibeAlertaNovaPartida();
			}
		}
	};

	private static class HandlerExecutaMovimentoSistema extends Handler {

		private final WeakReference<ActTabuleiroSingle> weakActivity;

		public HandlerExecutaMovimentoSistema(ActTabuleiroSingle activity) {
			weakActivity = new WeakReference<ActTabuleiroSingle>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActTabuleiroSingle activity = weakActivity.get();
			if (activity != null) {
				// Dismisses the wait dialog from the touch listener, then plays PLAYER_2's move;
				// validarPartida queues the alert if that move ended the game.
				activity.progressDialog.dismiss();
				activity.tabuleiro.executaMovimentoSistema(Engine.PLAYER_2);
				activity.validarPartida();
			}
		}
	};

}
