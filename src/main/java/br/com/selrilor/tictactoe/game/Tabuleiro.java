/*
 * Draws a 3 by 3 tic-tac-toe board as a custom view, turns touches into moves and passes every
 * move to an Engine. Nine Posicao cells with ids 0 to 8 are built once, onSizeChanged gives each
 * one a rectangle, and draw paints each cell with its image. A local move needs a press and a
 * release on the same free cell, while remote or system moves arrive as a cell id. iniciarJogo
 * must run before any move, because it creates the Engine that records moves.
 */
package br.com.selrilor.tictactoe.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import br.com.selrilor.tictactoe.R;

import java.util.ArrayList;
import java.util.List;

public class Tabuleiro extends View{

	/**
	 * Cells in row-major order, so list index and cell id match; the list is filled once and its
	 * cells are reused for every game.
	 */
	private List<Posicao> posicoes;	
	private Engine engine;
	
	private byte localPlayer;
	
	/**
	 * Cell id under the last press, or -1 when the press missed every cell; the release check
	 * compares against it.
	 */
	private byte keyPosicaoDown;
	private byte keyPosicaoUp;
	
	private byte posicaoJogada;
	
	private int x;
	private int y;
	
	/**
	 * Gap between cells and around the edge; ladoX and ladoY are a cell's width and height, all
	 * set in onSizeChanged.
	 */
	private int separador;
	private int ladoX;
	private int ladoY;
	
	//Icones dos players	
	private Drawable imgBlack_X;
	private Drawable imgBlack_O;
	private Drawable imgRed_X;
	private Drawable imgRed_O;
	
	public Tabuleiro(Context context) {
		super(context);
		this.posicoes	= null;
		this.engine		= null;
		init();
	}
	
	public Tabuleiro(Context context, AttributeSet attrs){
	   super(context, attrs);
		this.posicoes	= null;
		this.engine		= null;
	   init();
	}
	
	public Tabuleiro(Context context, AttributeSet attrs, int defStyle){
	   super(context, attrs, defStyle);
	   this.posicoes	= null;
		this.engine		= null;
	   init();
	}
	
	private void init(){
		setBackgroundColor(Color.BLACK);
		posicoes = null;
		imgBlack_X = getResources().getDrawable(R.drawable.black_x);
		imgBlack_O = getResources().getDrawable(R.drawable.black_o);
		imgRed_X = getResources().getDrawable(R.drawable.red_x);
		imgRed_O = getResources().getDrawable(R.drawable.red_o);
		criarPosicoes();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        if(w == 0 || h == 0) { return; } //ignora dimensoes nulas
		x = w;
		y = h;		
		// The gap comes from the width for both axes. For w 500 and h 600, separador is 100, ladoX
		// 133 and ladoY 166, and a quarter of 100 then gives four gaps of 25.
		separador = (int) (x * 0.20);
		ladoX = (x - separador) / 3;
		ladoY = (y - separador) / 3;		
		separador /= 4;	
		atualizaPosicoes();
	}

	/**
	 * Builds cells only when none exist, with no rectangle or image yet; draw skips cells until
	 * onSizeChanged sets their rectangles.
	 */
	private void criarPosicoes(){ 		
		if (posicoes == null){
			posicoes = new ArrayList<Posicao>();
			for(byte id = 0; id <= 8; id++){
				posicoes.add(new Posicao(id, null, null));
			}
		}
	}
	
	private void atualizaPosicoes(){		
		int index = 0;
		int aux_x = separador;
		int aux_y = separador;
		// Walks row by row and resets x after each row. With a gap of 25 and ladoX 133, columns
		// start at x 25, 183 and 341; with ladoY 166, rows start at y 25 and 216.
		for(int i= 0; i < 3; i++){
			for(int j= 0; j < 3; j++){
				Rect rect = new Rect(aux_x, aux_y, aux_x + ladoX, aux_y + ladoY);
				aux_x = aux_x + ladoX + separador;
				posicoes.get(index).setRect(rect);
				index++;
			}					
			aux_x = separador;
			aux_y = aux_y + ladoY + separador; 
		}
		
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint pincel = new Paint();
        for (Posicao posicao : posicoes) {
			pincel.setColor(posicao.getColor());
			if (posicao.getRect() != null){
				canvas.drawRect(posicao.getRect(), pincel);
				Drawable img = posicao.getImg();
				if (img != null){
					img.setBounds(posicao.getRect());
					img.draw(canvas);
				}
			}
        }
	}
	
	private void limparTabuleiro(){
		for (Posicao posicao : posicoes) {			
			posicao.setImg(null);
			posicao.setUsed(false);
		}
	}	
	
	public void iniciarJogo(byte player){
		this.engine	= new Engine();
		this.localPlayer= player;
		limparTabuleiro();
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		

		if(event.getAction() == MotionEvent.ACTION_DOWN ) {		
			this.keyPosicaoDown = -1;
			
			for (Posicao posicao : posicoes) {				
				if (posicao.getRect().contains((int)event.getX(), (int)event.getY())){
					keyPosicaoDown = posicao.getId();
					return true;
				}				
			}
			return false;
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			// A move counts only when press and release fall on the same cell, so a press on 4 and
			// a release on 5 does nothing. Returns true only when a move was made, which the
			// activity uses to decide whether to send it.
			keyPosicaoUp= -1;
			for (Posicao posicao : posicoes) {				
				if (posicao.getRect().contains((int)event.getX(), (int)event.getY())){
					keyPosicaoUp = posicao.getId();
					if(keyPosicaoDown > -1){
						if (keyPosicaoDown == keyPosicaoUp){
							if (!posicao.isUsed()){
								posicaoJogada = keyPosicaoUp;
								this.executarMovimento(localPlayer, posicao);
								return true;
							}							
							return false;
						}
					}
				}				
			}
		}
		return false;
	}
	
	public byte getPosicaoJogada() {
		return this.posicaoJogada;
	}

	public Engine getEngine() {
		return engine;
	}
	
	/**
	 * Move by cell id for remote or system moves; ids outside 0 to 8, or on an occupied cell, are
	 * ignored.
	 */
	public void executarMovimento(byte player, byte posicao){
		if (posicao < 0 || posicao >= posicoes.size() || posicoes.get(posicao).isUsed()){
			return;
		}
		executarMovimento(player, posicoes.get(posicao));
	}

	private void executarMovimento(byte player, Posicao posicao) {			
		
		this.engine.executarJogada(player, posicao.getId());		
		
		Drawable img;
		// The local player shows X as PLAYER_1 and O otherwise; the opponent always gets the other
		// symbol.
		if (player == localPlayer){
			img = (player == Engine.PLAYER_1) ? imgBlack_X : imgBlack_O;
		}else{
			img = (localPlayer == Engine.PLAYER_1) ? imgBlack_O : imgBlack_X;
		}
					
		posicao.setImg(img);
		posicao.setUsed(true);
		
		// On a win the three winning cells switch to the red form of the mover's symbol; a draw
		// keeps the black icons.
		if (engine.gameIsFinished()){
			if (engine.getWinner() != Engine.NO_WINNER){
				if (player == localPlayer){
					img = (player == Engine.PLAYER_1) ? imgRed_X : imgRed_O;
				}else{
					img = (localPlayer == Engine.PLAYER_1) ? imgRed_O : imgRed_X;
				}
				
				byte[] posicoesVencedoras = engine.getPosicoesVencedoras();
				posicoes.get(posicoesVencedoras[0]).setImg(img);
				posicoes.get(posicoesVencedoras[1]).setImg(img);
				posicoes.get(posicoesVencedoras[2]).setImg(img);
			}
		}
		invalidate();
	}

	public void executaMovimentoSistema(byte player) {
		// Goes through the id overload, so a cell from the engine that is invalid or taken is
		// dropped.
		executarMovimento(player, this.engine.getMovimentoSistema());
	}

}
