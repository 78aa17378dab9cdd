/*
 * Tests the tic-tac-toe Engine's rules and the phone's move choice, without Android. Cells are
 * numbered 0 to 8 row by row, as LINES shows. executarJogada places a player's mark, and
 * gameIsFinished, getWinner and getPosicoesVencedoras report the result. The static counters
 * qtdGamesPlayer1, qtdGamesPlayer2 and qtdGamesEmpatados tally finished games across all engines,
 * so setUp clears them with limpaPlacar before each test. getMovimentoSistema picks the phone's
 * next move, and lateGame calls it twice first to reach its later-move rules.
 */
package br.com.selrilor.tictactoe.game;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class EngineTest {

    /**
     * Short aliases for the engine's two player codes, used as cell owners.
     */
    private static final byte X = Engine.PLAYER_1;
    private static final byte O = Engine.PLAYER_2;
    /**
     * All eight winning lines (three rows, three columns, two diagonals), each in the order
     * getPosicoesVencedoras is expected to return it.
     */
    private static final byte[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8},
            {0, 4, 8}, {2, 4, 6}};

    @Before
    public void setUp() {
        Engine.limpaPlacar();
    }

    /** An engine whose phone is on its third move or later, with the given cells taken. */
    private static Engine lateGame(byte[] xs, byte[] os) {
        Engine engine = new Engine();
        // Two discarded calls move the phone on to its third move; their cells are never played,
        // so the board holds only xs and os.
        engine.getMovimentoSistema();
        engine.getMovimentoSistema();
        for (byte cell : xs) engine.executarJogada(X, cell);
        for (byte cell : os) engine.executarJogada(O, cell);
        return engine;
    }

    @Test
    public void everyLineWinsForEitherPlayerAndIsCounted() {
        for (byte player : new byte[] {X, O}) {
            for (byte[] line : LINES) {
                Engine engine = new Engine();
                engine.executarJogada(player, line[0]);
                engine.executarJogada(player, line[1]);
                assertFalse(engine.gameIsFinished());
                engine.executarJogada(player, line[2]);
                assertTrue(engine.gameIsFinished());
                assertEquals(player, engine.getWinner());
                assertArrayEquals(line, engine.getPosicoesVencedoras());
            }
        }
        // Eight lines for each of the two players, each one won, shows that the counters are
        // shared by all engines and that no win counts as a draw.
        assertEquals(8, Engine.qtdGamesPlayer1);
        assertEquals(8, Engine.qtdGamesPlayer2);
        assertEquals(0, Engine.qtdGamesEmpatados);
        Engine.limpaPlacar();
        assertEquals(0, Engine.qtdGamesPlayer1 + Engine.qtdGamesPlayer2 + Engine.qtdGamesEmpatados);
    }

    @Test
    public void drawOnlyWhenNobodyWonAndNoCellIsFree() {
        Engine engine = new Engine();
        // Fills all nine cells as X O X / O O X / X X O, where no row, column or diagonal has a
        // single owner, so only the ninth move ends the game, as a draw.
        byte[] order = {0, 1, 2, 4, 3, 5, 7, 6, 8};
        byte[] owner = {X, O, X, O, O, X, X, X, O};
        for (int i = 0; i < order.length; i++) {
            assertFalse(engine.gameIsFinished());
            engine.executarJogada(owner[i], order[i]);
        }
        assertTrue(engine.gameIsFinished());
        assertEquals(Engine.NO_WINNER, engine.getWinner());
        // When nobody wins, every winning position reads -1.
        assertArrayEquals(new byte[] {-1, -1, -1}, engine.getPosicoesVencedoras());
        assertEquals(1, Engine.qtdGamesEmpatados);
        assertEquals(0, Engine.qtdGamesPlayer1 + Engine.qtdGamesPlayer2);
    }

    @Test
    public void phoneOpensInTheCentreElseInAFreeCorner() {
        assertEquals(4, new Engine().getMovimentoSistema());
        Engine engine = new Engine();
        engine.executarJogada(X, (byte) 4);
        assertTrue(Arrays.asList((byte) 0, (byte) 2, (byte) 6, (byte) 8).contains(engine.getMovimentoSistema()));
    }

    @Test
    public void phoneSecondMoveBlocksElseTakesACorner() {
        Engine engine = new Engine();
        engine.executarJogada(X, (byte) 0);
        engine.executarJogada(O, engine.getMovimentoSistema());
        engine.executarJogada(X, (byte) 1);
        assertEquals(2, engine.getMovimentoSistema());

        engine = new Engine();
        engine.executarJogada(X, (byte) 4);
        byte corner = engine.getMovimentoSistema();
        engine.executarJogada(O, corner);
        // 8 - corner is the opposite corner (0 and 8, 2 and 6). The phone's O already sits on the
        // only line through X's two cells, so there is nothing to block and the phone must take
        // one of the two remaining corners.
        engine.executarJogada(X, (byte) (8 - corner));
        byte second = engine.getMovimentoSistema();
        assertTrue(second != corner && second != 8 - corner);
        assertTrue(Arrays.asList((byte) 0, (byte) 2, (byte) 6, (byte) 8).contains(second));
    }

    @Test
    public void phoneLaterCompletesItsLineThenBlocksThenTakesTheFirstFreeCell() {
        // With X on 3 and 4 and O on 0 and 1, both 5 (block) and 2 (win) are open; expecting 2
        // shows that completing its own line comes first. With O only on 0, the block at 5 is
        // expected. X on 4 and 8 threatens nothing, since O holds 0, so the first free cell, 1, is
        // expected.
        assertEquals(2, lateGame(new byte[] {3, 4}, new byte[] {0, 1}).getMovimentoSistema());
        assertEquals(5, lateGame(new byte[] {3, 4}, new byte[] {0}).getMovimentoSistema());
        assertEquals(1, lateGame(new byte[] {4, 8}, new byte[] {0}).getMovimentoSistema());
    }
}
