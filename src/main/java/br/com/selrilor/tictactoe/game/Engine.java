/*
 * Tic-tac-toe rules and a simple computer opponent on a 3x3 byte board, where 0 is empty and 1 or
 * 2 marks a player. Positions are numbered 0 to 8 row by row, so position = row*3 + column.
 * executarJogada places a mark, looks for a winner and updates the static win and draw counters,
 * which all instances share until limpaPlacar resets them. getMovimentoSistema only picks a cell
 * for player 2; the caller still has to play it with executarJogada. newGame clears the board and
 * the move counters.
 */
package br.com.selrilor.tictactoe.game;

import java.util.ArrayList;
import java.util.Collections;

public class Engine {
	public static byte NO_WINNER = 0;
	public static byte PLAYER_1 = 1;
	public static byte PLAYER_2 = 2;

	private byte NUM_PLAYERS = 2;
	private byte MAX_ROW = 3;
	private byte MAX_COL = 3;

	/**
	 * Counts calls to getMovimentoSistema in this game; the method picks its strategy from this
	 * number.
	 */
	private int contMovSistema;
	/**
	 * Counts calls to executarJogada in this game, including calls whose position is outside 0 to
	 * 8.
	 */
	private int contMovTotal;

	private boolean gameFinished;
	private byte winner;

	public static int qtdGamesPlayer1;
	public static int qtdGamesPlayer2;
	public static int qtdGamesEmpatados;

	/**
	 * Holds {-1,-1,-1} until identificaVencedor finds a line, then holds the three positions of
	 * that line.
	 */
	private byte[] posicoesVencedoras;

	byte[][] tabuleiro;

	public Engine() {
		newGame();
	}

	public void newGame() {
		tabuleiro = new byte[MAX_ROW][MAX_COL];
		gameFinished = false;
		winner = NO_WINNER;

		contMovTotal = 0;

		contMovSistema = 0;

		posicoesVencedoras = new byte[] { -1, -1, -1 };
	}

	/**
	 * The caller must pass a free cell, because the mark overwrites whatever is there. Example:
	 * position 5 maps to row 5/3 = 1 and column 5%3 = 2.
	 */
	public void executarJogada(byte player, byte posicao) {
		contMovTotal++;

		switch (posicao) {
		case 0:
			tabuleiro[0][0] = player;
			break;
		case 1:
			tabuleiro[0][1] = player;
			break;
		case 2:
			tabuleiro[0][2] = player;
			break;
		case 3:
			tabuleiro[1][0] = player;
			break;
		case 4:
			tabuleiro[1][1] = player;
			break;
		case 5:
			tabuleiro[1][2] = player;
			break;
		case 6:
			tabuleiro[2][0] = player;
			break;
		case 7:
			tabuleiro[2][1] = player;
			break;
		case 8:
			tabuleiro[2][2] = player;
			break;
		}

		winner = identificaVencedor();
		if (winner == NO_WINNER) {
			// With no winner, the game ends as a draw only when no empty cell is left.
			gameFinished = !existemJogadas();
			if (gameFinished)
				Engine.qtdGamesEmpatados++;
		} else {
			gameFinished = true;
			if (winner == PLAYER_1)
				Engine.qtdGamesPlayer1++;
			else
				Engine.qtdGamesPlayer2++;
		}
	}

	/**
	 * Returns -1 for any position outside 0 to 8.
	 */
	public int getValorPosicao(int posicao) {

		switch (posicao) {
		case 0:
			return tabuleiro[0][0];
		case 1:
			return tabuleiro[0][1];
		case 2:
			return tabuleiro[0][2];
		case 3:
			return tabuleiro[1][0];
		case 4:
			return tabuleiro[1][1];
		case 5:
			return tabuleiro[1][2];
		case 6:
			return tabuleiro[2][0];
		case 7:
			return tabuleiro[2][1];
		case 8:
			return tabuleiro[2][2];
		default:
			return -1;
		}
	}

	public boolean gameIsFinished() {
		return gameFinished;
	}

	public byte getWinner() {
		return winner;
	}

	/**
	 * All eight lines are checked for player 1 before any is checked for player 2. The first match
	 * is stored in posicoesVencedoras as a side effect.
	 */
	private byte identificaVencedor() {

		for (byte i = 1; i <= NUM_PLAYERS; i++) {
			if ((i == getValorPosicao(0)) && (i == getValorPosicao(1)) && (i == getValorPosicao(2))) {
				posicoesVencedoras = new byte[] { 0, 1, 2 };
				return i;
			}
			if ((i == getValorPosicao(3)) && (i == getValorPosicao(4)) && (i == getValorPosicao(5))) {
				posicoesVencedoras = new byte[] { 3, 4, 5 };
				return i;
			}
			if ((i == getValorPosicao(6)) && (i == getValorPosicao(7)) && (i == getValorPosicao(8))) {
				posicoesVencedoras = new byte[] { 6, 7, 8 };
				return i;
			}

			if ((i == getValorPosicao(0)) && (i == getValorPosicao(3)) && (i == getValorPosicao(6))) {
				posicoesVencedoras = new byte[] { 0, 3, 6 };
				return i;
			}
			if ((i == getValorPosicao(1)) && (i == getValorPosicao(4)) && (i == getValorPosicao(7))) {
				posicoesVencedoras = new byte[] { 1, 4, 7 };
				return i;
			}
			if ((i == getValorPosicao(2)) && (i == getValorPosicao(5)) && (i == getValorPosicao(8))) {
				posicoesVencedoras = new byte[] { 2, 5, 8 };
				return i;
			}

			if ((i == getValorPosicao(0)) && (i == getValorPosicao(4)) && (i == getValorPosicao(8))) {
				posicoesVencedoras = new byte[] { 0, 4, 8 };
				return i;
			}
			if ((i == getValorPosicao(2)) && (i == getValorPosicao(4)) && (i == getValorPosicao(6))) {
				posicoesVencedoras = new byte[] { 2, 4, 6 };
				return i;
			}
		}

		return NO_WINNER;
	}

	private boolean existemJogadas() {
		for (byte i = 0; i < MAX_ROW; i++) {
			for (int j = 0; j < MAX_COL; j++) {
				if (tabuleiro[i][j] == 0)
					return true;
			}
		}

		return false;
	}

	public static void limpaPlacar() {
		Engine.qtdGamesPlayer1 = 0;
		Engine.qtdGamesPlayer2 = 0;
		Engine.qtdGamesEmpatados = 0;
	}

	public byte[] getPosicoesVencedoras() {
		return posicoesVencedoras;
	}

	// A jogada é identificada como sendo do sistema(Player 2)
	public byte getMovimentoSistema() {
		// Stays -1 and is returned as -1 when no cell is found.
		byte pos = -1;
		contMovSistema++;

		// First own move: the centre, or a random free corner when the centre is taken.
		if (contMovSistema == 1)
			pos = identificaJogadaBasica();
		else if (contMovSistema == 2) {

			// Se a unica jogada na segunda vez, já estiver marcada, marca no
			// canto
			if (contMovTotal == 1)
				pos = identificaJogadaBasica();
			else {
				// Verifica se exite uma jogada para bloqueio(jogada vencedora
				// do Player 1)
				if (pos <= -1)
					pos = identificaPossivelJogadaVencedora(PLAYER_1);

				if (pos <= -1)
					pos = identificaJogadaBasica();
			}
		} else {
			// Prioridade é maxima com relcação a jogadas vencedora do sistema
			pos = identificaPossivelJogadaVencedora(PLAYER_2);

			// Example: if player 2 holds 0 and 4 and 8 is free, 8 is returned before any block is
			// looked for.
			if (pos <= -1)
				pos = identificaPossivelJogadaVencedora(PLAYER_1); // Jogada
																	// bloqueio

			if (pos <= -1) {
				// Pega a primeira posição disponivel
				for (byte i = 0; i < 9; i++) {
					// Scans from 0 upward, so the lowest-numbered empty cell is taken.
					if (getValorPosicao(i) == 0) {
						pos = i;
						break;
					}
				}
			}
		}
		return pos;
	}

	/**
	 * Edge cells 1, 3, 5 and 7 are never chosen here. Returns -1 when the centre and all four
	 * corners are taken.
	 */
	private byte identificaJogadaBasica() {
		byte p = 0;

		if (getValorPosicao(4) == 0)
			return 4;
		else {
			ArrayList<Integer> listaCanto = new ArrayList<Integer>();
			if (getValorPosicao(0) == 0)
				listaCanto.add(0);
			if (getValorPosicao(2) == 0)
				listaCanto.add(2);
			if (getValorPosicao(6) == 0)
				listaCanto.add(6);
			if (getValorPosicao(8) == 0)
				listaCanto.add(8);

			if (listaCanto.size() == 0)
				p = -1;
			else {
				// Shuffling picks a free corner at random; for example, if corners 2 and 6 are
				// free, either one can come first.
				Collections.shuffle(listaCanto);
				p = listaCanto.get(0).byteValue();
			}
		}

		return p;
	}

	/**
	 * Tries the rows, then the columns, then the two diagonals, and returns the first free cell
	 * that completes a line for player; returns -1 if no line can be completed.
	 */
	private byte identificaPossivelJogadaVencedora(byte player) {
		byte p = getJogadaVencedora(player, (byte) 0, (byte) 1, (byte) 2);
		if (p > -1)
			return p;
		p = getJogadaVencedora(player, (byte) 3, (byte) 4, (byte) 5);
		if (p > -1)
			return p;
		p = getJogadaVencedora(player, (byte) 6, (byte) 7, (byte) 8);
		if (p > -1)
			return p;
		p = getJogadaVencedora(player, (byte) 0, (byte) 3, (byte) 6);
		if (p > -1)
			return p;
		p = getJogadaVencedora(player, (byte) 1, (byte) 4, (byte) 7);
		if (p > -1)
			return p;
		p = getJogadaVencedora(player, (byte) 2, (byte) 5, (byte) 8);
		if (p > -1)
			return p;
		p = getJogadaVencedora(player, (byte) 0, (byte) 4, (byte) 8);
		if (p > -1)
			return p;
		p = getJogadaVencedora(player, (byte) 2, (byte) 4, (byte) 6);
		return p;
	}

	// Retorna a posição livre que completa a linha quando o jogador já tem
	// duas das três posições, ou -1
	private byte getJogadaVencedora(byte player, byte p1, byte p2, byte p3) {
		// Example: player 1 holds 0 and 2 and cell 1 is empty. The check passes through p1 and p3;
		// p1 is taken and p2 is free, so 1 is returned. If p1 is the empty cell, it is returned
		// unchanged. If the third cell belongs to the other player, all three cells are non-zero
		// and -1 results.
		if (((player == getValorPosicao(p1)) && (player == getValorPosicao(p2)))
				|| (player == getValorPosicao(p2)) && (player == getValorPosicao(p3))
				|| (player == getValorPosicao(p1)) && (player == getValorPosicao(p3))) {

			if (getValorPosicao(p1) != 0) {
				if (getValorPosicao(p2) == 0)
					p1 = p2;
				else if (getValorPosicao(p3) == 0)
					p1 = p3;
				else
					p1 = -1;
			}
		} else {
			p1 = -1;
		}

		return p1;
	}
}
