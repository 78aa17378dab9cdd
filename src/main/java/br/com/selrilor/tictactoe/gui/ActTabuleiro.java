/*
 * Runs a Bluetooth tic-tac-toe match between two devices on a Tabuleiro view. PLAYER_1 opens an
 * RFCOMM server and waits, while PLAYER_2 connects to the address from the intent and retries
 * through a delayed handler. Moves travel as the decimal text of a cell id: after a local move
 * ThreadWriteBT sends it and starts ThreadReadBT for the reply. The server starts by reading, so
 * the client's move comes first. At game end a delayed alert offers a rematch, which closes the
 * link, swaps roles, addresses and Engine's static score counters, and connects again.
 */
package br.com.selrilor.tictactoe.gui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Activity principal do jogo, responsável por gerenciar o tabuleiro.
 *
 */
public class ActTabuleiro extends SherlockActivity{

	/**
	 * Chave utilizada para recuperar o tipo de jogador (local)
	 */
	public static String EXTRA_PLAYER = "EXTRA_PLAYER";
	
	/**
	 * UUID de acesso ao serviço que será disponibilizado pelo host.
	 */
	public static UUID uuid	= UUID.fromString("0fc7fcd1-ad37-4216-9cee-6633f9ddcae4");
	
	/** Objeto tabuleiro do jogo */
	private Tabuleiro tabuleiro;
	
	/** Referencia a janela de progresso */
	private ProgressDialog progressDialog;
	/** Status que verifica se a activity esta ativa.*/
	private boolean activityRunning;
	
	/** Tipo de jogador (local) que inicou a activity*/
	private byte localPlayer	= Engine.PLAYER_1;
	
	/** Guarda a instancia do adaptador Bluetooth.*/
	private BluetoothAdapter btAdapter= null;
	
	/* Objetos utilizados na comunicação BT*/
	private BluetoothServerSocket server= null;
	/**
	 * Link to the other device and its streams, set by the connect threads and used by the read
	 * and write threads.
	 */
	private BluetoothSocket socket	= null;
	private InputStream in			= null;
	private OutputStream out		= null;
	
	/**
	 * Failed client attempts so far; reset by iniciarJogo and raised by HandlerConexaoCliente
	 * before each retry.
	 */
	private byte qtdTentativaConexaoCliente;
	private byte LIMITE_TENTATIVA_CONEXAO_CLIENTE	= 5; //tentativas de conexão cliente ao servidor.
	
	/**
	 * Swapped on each rematch; ThreadClientBT connects to whichever of the two differs from this
	 * adapter's address.
	 */
	private String btAdressLocal	= null; 
	private String btAdressRemote	= null;
	
	/* Handlers */
	private Handler handlerConexaoCliente	= null;
	private Handler handlerExibeAlerta= null;
	
	/*Tempo em milesegundos*/
	private final int TIME_WAIT_CONEXAO 		= 	2000;
	private final int TIME_WAIT_PROGRESS		=	1000;
		
	@Override	
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.act_tabuleiro);		
		
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter==null) {			
			Util.showInfo(this, getText(R.string.erro_bt_utilizar).toString(), R.drawable.ic_launcher);					
        	finish();
        	return;
		} 
		
		this.activityRunning= true;
		
		// Extras must hold EXTRA_PLAYER; a client also needs the remote device.
		localPlayer	= getIntent().getExtras().getByte(EXTRA_PLAYER);
		
		BluetoothDevice deviceRemoto = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		btAdressLocal   = btAdapter.getAddress();
		
		// Only the client needs the peer address now; the server learns it on accept.
		if (localPlayer == Engine.PLAYER_2){			
			if (deviceRemoto == null){				
				Util.showInfo(this, getText(R.string.erro_bt_recuperar).toString(), R.drawable.ic_launcher);
				finish();
				return;
			}				
			
			btAdressRemote 	= deviceRemoto.getAddress();
		}
		
		handlerConexaoCliente	= new HandlerConexaoCliente(this);
		handlerExibeAlerta		= new HandlerExibeAlerta(this);
		
		tabuleiro =  (Tabuleiro) findViewById(R.id.tabuleiro);		
		tabuleiro.setOnTouchListener(OnTouchListenerTabuleiro());
		
		// The score starts at zero each time this screen opens and is kept across rematches.
		Engine.limpaPlacar();
		configuraPlacar();
		
		iniciarJogo();		
	}
	
	private void configuraPlacar(){
		// Turns the per-player counters into the local view: with local PLAYER_2, qtdGamesPlayer1
		// at 3 and qtdGamesPlayer2 at 1, it shows 1 win and 3 losses.
		int vitoria 	= (localPlayer == Engine.PLAYER_1) ? Engine.qtdGamesPlayer1 : Engine.qtdGamesPlayer2;
		int empate		= Engine.qtdGamesEmpatados;
		int derrota     = (localPlayer == Engine.PLAYER_1) ? Engine.qtdGamesPlayer2 : Engine.qtdGamesPlayer1;
		((TextView) findViewById(R.id.tv_vitoria)).setText(String.valueOf(vitoria));
		((TextView) findViewById(R.id.tv_empate)).setText(String.valueOf(empate));
		((TextView) findViewById(R.id.tv_derrota)).setText(String.valueOf(derrota));
	}
	
	/**
	 * This listener consumes every event, so the view's own onTouchEvent is called here by hand.
	 * Only a release that made a move checks for game end and sends the cell id.
	 */
	private View.OnTouchListener OnTouchListenerTabuleiro(){
		return new View.OnTouchListener() {		
			public boolean onTouch(View v, MotionEvent event) {
				boolean executouTouchEmPosicao = tabuleiro.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_UP){
					if (executouTouchEmPosicao){
						validarPartida();
						new ThreadWriteBT(tabuleiro.getPosicaoJogada()).start();
					}
				}
				return true;
			}
			
		};
	}

	/**
	 * The role picks the side: PLAYER_1 hosts and PLAYER_2 connects. Cancelling the progress
	 * dialog closes the screen.
	 */
	private void iniciarJogo(){
		tabuleiro.iniciarJogo(localPlayer);
		if (localPlayer == Engine.PLAYER_1){
			progressDialog = Util.exibirProgressDialog(this, getText(R.string.alerta_aguarde).toString(), 
					getText(R.string.alerta_aguarda_conexao).toString(), onClickCancelarConexao());
			progressDialog.show();
			new ThreadServerBT().start();
		}else{
			progressDialog = Util.exibirProgressDialog(this, getText(R.string.alerta_aguarde).toString(), 
					getText(R.string.alerta_conecta).toString(), onClickCancelarConexao());
			progressDialog.show();
			qtdTentativaConexaoCliente = 0;
			new ThreadClientBT().start();			
		}	
		
	}
	
	private DialogInterface.OnCancelListener onClickCancelarConexao(){
		return new DialogInterface.OnCancelListener() {					
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		};		
	}
	
	private Context getAppContext(){
		return this;
	}
	
	/**
	 * Closes the server and the link so a rematch can open new ones; an error is shown rather than
	 * thrown.
	 */
	private void encerrarConexoes(){
		try{
			if (server != null) server.close();
			if (socket != null) socket.close();
		}catch (IOException E) {
			Util.showErro(this, E.getMessage(), R.drawable.ic_launcher);
		}
		
	}

	@Override
	public void onDestroy(){
		// Stops pending client retries, which check this flag before starting a new thread.
		this.activityRunning= false;
		// A result alert still queued must not be shown on the destroyed screen.
		if (handlerExibeAlerta != null) handlerExibeAlerta.removeCallbacksAndMessages(null);
		encerrarConexoes();
		super.onDestroy();
	}
	
	/**
	 * Runs after every local and remote move; the result alert is queued 1000 ms later through
	 * handlerExibeAlerta.
	 */
	private void validarPartida() {
		if (tabuleiro.getEngine().gameIsFinished()){
			handlerExibeAlerta.sendMessageDelayed(new Message(), TIME_WAIT_PROGRESS);
		}
	}
	
	private void exibeAlertaNovaPartida(){
		this.runOnUiThread(new Runnable() {			
			public void run() {
				String msg;
				// A winner equal to localPlayer is a win, any other winner is a loss, and no
				// winner is a draw.
				if (tabuleiro.getEngine().getWinner() == Engine.NO_WINNER){
					msg = getText(R.string.alerta_empate).toString(); 
				}else{
					msg = (tabuleiro.getEngine().getWinner() == localPlayer) ? 
							getText(R.string.alerta_vitoria).toString() :  getText(R.string.alerta_derrota).toString();
				}
				final AlertDialogNewGame dialog	= new AlertDialogNewGame(getAppContext(), R.drawable.ic_launcher, getResources().getText(R.string.app_name).toString(), msg);
				dialog.setOnClickListenerBbNao(new View.OnClickListener() {					
					public void onClick(View v) {						
						finish();
					}
				});
				dialog.setOnClickListenerBbSim(new View.OnClickListener() {					
					public void onClick(View v) {
						dialog.getAlertDialog().dismiss();
						// Order matters: the old link is closed first, roles swap before the score
						// is redrawn so it keeps the local view, and iniciarJogo then hosts or
						// connects according to the new role.
						encerrarConexoes();						
						inversaoClientServer();
						configuraPlacar();
						iniciarJogo();
					}
				});
				dialog.show();
				
			}
		});
	}
	
	/**
	 * Example: a host with 2 wins to 1 becomes PLAYER_2 and the counters swap to 1 and 2, so
	 * configuraPlacar still shows 2 wins for this user.
	 */
	private void inversaoClientServer(){
		localPlayer = (localPlayer == Engine.PLAYER_1) ? Engine.PLAYER_2 : Engine.PLAYER_1;
		String btAdressAux = btAdressLocal;
		btAdressLocal = btAdressRemote;
		btAdressRemote = btAdressAux;
		int qtdGames1 = Engine.qtdGamesPlayer1;
		Engine.qtdGamesPlayer1 = Engine.qtdGamesPlayer2;
		Engine.qtdGamesPlayer2 = qtdGames1;
	}
	
	/**
	 * Posts to the UI thread so the worker threads can call it.
	 */
	private void showInfo(final String msg){
		this.runOnUiThread(new Runnable() {
			public void run() {
				Util.showInfo(getAppContext(), msg, R.drawable.ic_launcher);
			}
		});
	}
	
	
	/**
	 * Handler que refaz a tentativa de conexão do cliente ao servidor.
	 *
	 */
	private static class HandlerConexaoCliente extends Handler{
		
		/**
		 * The weak reference lets the activity be collected while a retry message is pending.
		 */
		private final WeakReference<ActTabuleiro> weakActivity;

		public HandlerConexaoCliente(ActTabuleiro activity) {
			weakActivity = new WeakReference<ActTabuleiro>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			ActTabuleiro activity = weakActivity.get();
			if (activity != null){
				if (activity.activityRunning){
					// Each pass shows the attempt as n / 5 and starts a new client thread. A
					// failed thread retries while the count is below 5, so there are six attempts
					// in all: the first plus five retries.
					activity.qtdTentativaConexaoCliente++;
					String conexao = activity.qtdTentativaConexaoCliente + " / " + activity.LIMITE_TENTATIVA_CONEXAO_CLIENTE;
					String info = activity.getResources().getString(R.string.alerta_estabele_conexao).replace("#conexao#", conexao);
					activity.showInfo(info);	
					activity.new ThreadClientBT().start();
				}
			}
		}
	}
	
	/**
	 * Shows the new-game alert when the delayed end-of-game message arrives; onDestroy removes
	 * pending messages.
	 */
	private static class HandlerExibeAlerta extends Handler{
		
		private final WeakReference<ActTabuleiro> weakActivity;

		public HandlerExibeAlerta(ActTabuleiro activity) {
			weakActivity = new WeakReference<ActTabuleiro>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			ActTabuleiro activity = weakActivity.get();
			if (activity != null){
				activity.exibeAlertaNovaPartida();
			}
		}
	}
	
	class ThreadClientBT extends Thread{		
		
		@Override
		public void run() {
			super.run();
			try {
				
				// Picks the address that is not this adapter's own, which works whether or not a
				// rematch has swapped the fields.
				String mac_adress	= (btAdapter.getAddress().equalsIgnoreCase(btAdressLocal)) ? btAdressRemote : btAdressLocal;				
				BluetoothDevice device = btAdapter.getRemoteDevice(mac_adress);
				socket = device.createRfcommSocketToServiceRecord(uuid);
				// Blocks until the host accepts or the attempt fails.
				socket.connect();
				in	= socket.getInputStream();
				out	= socket.getOutputStream();
				// No read starts here, because the client waits for its own touch and moves first.
				progressDialog.dismiss();
			} catch (Exception e) {
				// The failed socket is closed before the next try replaces it.
				try {
					if (socket != null) socket.close();
				} catch (IOException E) {
				}
				// Retries after 2000 ms; past the limit the screen closes with an error.
				if (qtdTentativaConexaoCliente < LIMITE_TENTATIVA_CONEXAO_CLIENTE){
					handlerConexaoCliente.sendMessageDelayed(new Message(), TIME_WAIT_CONEXAO);
				}else{
					progressDialog.dismiss();
					showInfo(getResources().getString(R.string.erro_bt_comunicacao));
					finish();
				}
			}
		}
	}
	
	/**
	 * Sends one move as decimal text, so cell 7 goes out as "7". It then waits for the reply
	 * unless that move ended the game, and a failed write closes the screen.
	 */
	class ThreadWriteBT extends Thread{
		
		private String posicao;
		
		public ThreadWriteBT(byte posicao) {
			this.posicao = Byte.toString(posicao);
		}
		
		@Override
		public void run() {
			super.run();
			try{
				if (out != null){
					out.write(posicao.getBytes());
					out.flush();
					if (!tabuleiro.getEngine().gameIsFinished()){
						new ThreadReadBT().start();
					}
				}
			}catch (Exception E) {
				showInfo(E.getMessage());
				finish();
			}
		}
	}
	
	class ThreadServerBT extends Thread{		
		
		@Override
		public void run() {
			super.run();
			try {
				// Accepts one connection for uuid, then closes the server so no second device can
				// join.
				server	= btAdapter.listenUsingRfcommWithServiceRecord("ASSISTE", uuid);
				socket	= server.accept();
				if (socket != null){
					server.close();
					progressDialog.dismiss();
					BluetoothDevice device 	= socket.getRemoteDevice();
					btAdressRemote= device.getAddress();
					showInfo(getText(R.string.info_bt_conectou)+device.getName());					
					in	= socket.getInputStream();
					out	= socket.getOutputStream();

					// The host reads first, so the client plays the first move.
					new ThreadReadBT().start();
				}				
			}catch (Exception E) {
				progressDialog.dismiss();
				showInfo(E.getMessage());
				finish();
			}
		}
	}
	
	/**
	 * Shows a waiting dialog, blocks on one read of up to 1024 bytes, parses the text as a cell id
	 * and plays it for the opponent on the UI thread; for the text "4" the opponent takes cell 4.
	 */
	class ThreadReadBT extends Thread{
		
		@Override
		public void run() {
			super.run();
			try{
				if (in != null){
					
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog = Util.exibirProgressDialog(getAppContext(), 
									getText(R.string.alerta_aguarde).toString(), getText(R.string.alerta_aguarda_jogada).toString(), 
									onClickCancelarConexao());
							progressDialog.show();
						}
					});
					
					byte[] bytes = new byte[1024];
					final int length = in.read(bytes);
					progressDialog.dismiss();
					String posicao = new String(bytes, 0, length);					
					final byte pos = Byte.parseByte(posicao);
					// The opponent is whichever player is not local.
					final byte player = (localPlayer == Engine.PLAYER_1) ? Engine.PLAYER_2 : Engine.PLAYER_1;
					runOnUiThread(new Runnable() {
						public void run() {
							// The id overload ignores ids off the board or on a taken cell.
							tabuleiro.executarMovimento(player, pos);
							validarPartida();
						}
					});
					
				}
			}catch (Exception E) {
				progressDialog.dismiss();
				showInfo(E.getMessage());
				finish();
			}
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// New, paused or stopped shows the sound-off icon. A tap in those states starts playback,
		// and in any other state it pauses.
		int icon = (Player.PLAYER.getStatus() == Player.STATUS_NEW || Player.PLAYER.getStatus() == Player.STATUS_PAUSED
				|| Player.PLAYER.getStatus() == Player.STATUS_STOPED) ? R.drawable.ic_sound_off : R.drawable.ic_sound_on;
		menu.add("SOUND").setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);        
		return true;		
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Uses the same state test as the menu icon: while playing, a tap pauses, and in any other
		// state it starts.
		byte status = Player.PLAYER.getStatus();
		if (status != Player.STATUS_NEW && status != Player.STATUS_PAUSED && status != Player.STATUS_STOPED){
			Player.PLAYER.pause();
			item.setIcon(R.drawable.ic_sound_off);
		}else{
			Player.PLAYER.start();
			item.setIcon(R.drawable.ic_sound_on);
		}
	    return true;
	}


}
