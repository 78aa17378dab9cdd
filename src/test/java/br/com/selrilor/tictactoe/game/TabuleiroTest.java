/*
 * Tests the Tabuleiro board view under Robolectric with native graphics, so that drawn pixels can
 * be read back. Each test starts a game with iniciarJogo, places marks with executarMovimento or
 * through touches from Fixture, and then checks the board's Engine or the colour at a cell's
 * centre.
 */
package br.com.selrilor.tictactoe.game;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static br.com.selrilor.tictactoe.Fixture.pixel;
import static br.com.selrilor.tictactoe.Fixture.touch;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabuleiroTest {

    private Tabuleiro tabuleiro;

    @Before
    public void setUp() {
        tabuleiro = new Tabuleiro(Robolectric.setupActivity(Activity.class));
        // A 300 by 300 layout makes each cell 100 pixels square; cell 4's centre, for example, is
        // at (150, 150). With no layout the size would be 0, and every touch and pixel would fall
        // at (0, 0).
        tabuleiro.layout(0, 0, 300, 300);
    }

    @Test
    public void touchMovesOnlyWhenDownAndUpFallInTheSameFreeCell() {
        tabuleiro.iniciarJogo(Engine.PLAYER_1);
        // Down in cell 0 and up in cell 1 must leave both cells empty.
        touch(tabuleiro, 0, 1);
        assertEquals(0, tabuleiro.getEngine().getValorPosicao(0));
        assertEquals(0, tabuleiro.getEngine().getValorPosicao(1));
        touch(tabuleiro, 0, 0);
        assertEquals(Engine.PLAYER_1, tabuleiro.getEngine().getValorPosicao(0));
        // getPosicaoJogada holds the cell of the last touch that was played.
        assertEquals(0, tabuleiro.getPosicaoJogada());
        tabuleiro.executarMovimento(Engine.PLAYER_2, (byte) 4);
        // Cell 4 already belongs to PLAYER_2, so this touch changes neither its owner nor
        // getPosicaoJogada.
        touch(tabuleiro, 4, 4);
        assertEquals(Engine.PLAYER_2, tabuleiro.getEngine().getValorPosicao(4));
        assertEquals(0, tabuleiro.getPosicaoJogada());
    }

    @Test
    public void movesOutsideTheBoardOrOnAUsedCellAreIgnored() {
        tabuleiro.iniciarJogo(Engine.PLAYER_1);
        // Cells 9 and -1 lie outside 0 to 8, and PLAYER_2's move on 3 hits a taken cell, so only
        // PLAYER_1's mark on 3 may remain.
        tabuleiro.executarMovimento(Engine.PLAYER_1, (byte) 9);
        tabuleiro.executarMovimento(Engine.PLAYER_1, (byte) -1);
        tabuleiro.executarMovimento(Engine.PLAYER_1, (byte) 3);
        tabuleiro.executarMovimento(Engine.PLAYER_2, (byte) 3);
        assertEquals(Engine.PLAYER_1, tabuleiro.getEngine().getValorPosicao(3));
        for (int cell = 0; cell < 9; cell++) {
            assertEquals(cell == 3 ? Engine.PLAYER_1 : 0, tabuleiro.getEngine().getValorPosicao(cell));
        }
    }

    private void assertRed(int... cells) {
        for (int cell : cells) {
            int colour = pixel(tabuleiro, cell);
            // A loose check (red above 150, green below 100) rather than one exact colour.
            assertTrue(Color.red(colour) > 150 && Color.green(colour) < 100);
        }
    }

    @Test
    public void opponentGetsTheOtherSymbolAndAWinTurnsItsLineRed() {
        // With PLAYER_2 as the local player, the assertions expect PLAYER_1's mark at cell 0 to
        // draw black and PLAYER_2's mark at cell 4 to draw white.
        tabuleiro.iniciarJogo(Engine.PLAYER_2);
        tabuleiro.executarMovimento(Engine.PLAYER_1, (byte) 0);
        tabuleiro.executarMovimento(Engine.PLAYER_2, (byte) 4);
        assertEquals(Color.BLACK, pixel(tabuleiro, 0));
        assertEquals(Color.WHITE, pixel(tabuleiro, 4));
        tabuleiro.executarMovimento(Engine.PLAYER_1, (byte) 1);
        tabuleiro.executarMovimento(Engine.PLAYER_1, (byte) 2);
        assertRed(0, 1, 2);
        // Only the winning line turns red; cell 4 outside it keeps its colour.
        assertEquals(Color.WHITE, pixel(tabuleiro, 4));

        // A second game on the same view, now started for PLAYER_1, must also colour its winning
        // bottom row red.
        tabuleiro.iniciarJogo(Engine.PLAYER_1);
        for (byte cell = 6; cell <= 8; cell++) {
            tabuleiro.executarMovimento(Engine.PLAYER_1, cell);
        }
        assertRed(6, 7, 8);
    }
}
