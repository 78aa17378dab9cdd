/*
 * Drives the single-player flow on a phone-sized screen with Robolectric: the splash screen's
 * timed progress, the menu's routes, the music toggle offered on each screen, and a full game
 * against the phone. Time moves only when the main looper is idled, so each assertion checks the
 * state reached after a set number of simulated seconds. The music test works through the media
 * player behind Player.PLAYER. The game test replaces that player with a new one before building
 * the board.
 */
package br.com.selrilor.tictactoe.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.selrilor.cvbgame.sound.Player;
import br.com.selrilor.tictactoe.R;
import br.com.selrilor.tictactoe.game.Engine;
import br.com.selrilor.tictactoe.game.Tabuleiro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import static br.com.selrilor.tictactoe.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePlayerTest {

    @Before
    public void setUp() {
        phone();
    }

    @Test
    public void splashFillsItsBarOverThreeSecondsThenOpensTheMenu() {
        ActSplash splash = Robolectric.setupActivity(ActSplash.class);
        ProgressBar bar = splash.findViewById(R.id.pb_progresso);
        // The back press comes before any time passes, and the loop below shows it neither stops
        // nor resets the countdown.
        splash.onBackPressed();
        // One idled second per step, so progress reads 1, 2 and 3 after one, two and three
        // seconds.
        for (int second = 1; second <= 3; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(second, bar.getProgress());
        }
        assertFalse(splash.isFinishing());
        // At three seconds the splash is still open. Two more seconds are needed before the menu
        // starts and the splash finishes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ActMenuTipo.class.getName(), resolve(nextStarted()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuOpensTheGameAgainstThePhoneOrTheBluetoothMenu() {
        ActMenuTipo menu = Robolectric.setupActivity(ActMenuTipo.class);
        menu.findViewById(R.id.btn_user_system).performClick();
        assertEquals(ActTabuleiroSingle.class.getName(), resolve(nextStarted()));
        assertTrue(menu.isFinishing());

        // A new menu is built because the first one is already finishing after its click.
        menu = Robolectric.setupActivity(ActMenuTipo.class);
        menu.findViewById(R.id.btn_user_user).performClick();
        assertEquals(ActMenuBT.class.getName(), resolve(nextStarted()));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void soundItemPlaysAndPausesTheMusicOnEveryScreen() {
        // The two-player board gets PLAYER_1 through this extra.
        Intent host = new Intent().putExtra(ActTabuleiro.EXTRA_PLAYER, Engine.PLAYER_1);
        Activity[] screens = {Robolectric.setupActivity(ActMenuTipo.class), Robolectric.setupActivity(ActMenuBT.class),
                Robolectric.setupActivity(ActTabuleiroSingle.class),
                Robolectric.buildActivity(ActTabuleiro.class, host).setup().get()};
        assertTrue(mediaPlayer.isLooping());
        for (Activity screen : screens) {
            // Music starts paused, so each screen's item shows the off icon until clicked. The
            // item is looked up again after every click rather than reusing the earlier reference.
            TextView item = soundItem(screen);
            assertEquals(R.drawable.ic_sound_off, iconOf(item));
            item.performClick();
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
            assertEquals(R.drawable.ic_sound_on, iconOf(soundItem(screen)));
            soundItem(screen).performClick();
            assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(mediaPlayer).getState());
            assertEquals(R.drawable.ic_sound_off, iconOf(soundItem(screen)));
        }
        // EMULATE makes the shadow player emulate the media player's state rules, and start after
        // stop is still expected to end in STARTED.
        shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Player.PLAYER.stop();
        Player.PLAYER.start();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void gameAgainstThePhone() throws Exception {
        Player.PLAYER = new Player(Robolectric.setupActivity(Activity.class));
        ActTabuleiroSingle board = Robolectric.setupActivity(ActTabuleiroSingle.class);
        Tabuleiro tabuleiro = (Tabuleiro) board.findViewById(R.id.tabuleiro);
        Engine engine = tabuleiro.getEngine();

        // The player's mark at cell 0 opens a progress dialog while the phone moves. One idled
        // second later the dialog is closed and the phone has taken the centre, cell 4.
        touch(tabuleiro, 0, 0);
        assertEquals(Engine.PLAYER_1, engine.getValorPosicao(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Engine.PLAYER_2, engine.getValorPosicao(4));

        touch(tabuleiro, 1, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Engine.PLAYER_2, engine.getValorPosicao(2));
        // The phone now holds cells 2 and 4 and completes the 2-4-6 diagonal on its next move.
        touch(tabuleiro, 3, 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Engine.PLAYER_2, engine.getWinner());
        assertArrayEquals(new byte[] {2, 4, 6}, engine.getPosicoesVencedoras());

        // The dialog shown as the game ends is followed one second later by the new-game prompt
        // with the defeat message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog newGame = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, newGame);
        assertEquals(board.getText(R.string.alerta_derrota), ((TextView) newGame.findViewById(R.id.dialog_info)).getText());
        // Accepting builds a new engine in which the phone has already taken the centre, and the
        // score reads 0 wins, 0 draws, 1 defeat.
        newGame.findViewById(R.id.dialog_bt_sim).performClick();
        assertFalse(newGame.isShowing());
        assertNotSame(engine, tabuleiro.getEngine());
        assertEquals(Engine.PLAYER_2, tabuleiro.getEngine().getValorPosicao(4));
        assertEquals("0", ((TextView) board.findViewById(R.id.tv_vitoria)).getText().toString());
        assertEquals("0", ((TextView) board.findViewById(R.id.tv_empate)).getText().toString());
        assertEquals("1", ((TextView) board.findViewById(R.id.tv_derrota)).getText().toString());

        // Touches cells in turn, one second apart, until the engine reports the game over. The
        // bound of nine ends the loop even if it never does.
        for (int cell = 0; cell < 9 && !tabuleiro.getEngine().gameIsFinished(); cell++) {
            touch(tabuleiro, cell, cell);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(newGame, again);
        assertFalse(board.isFinishing());
        // Declining a new game finishes the board activity.
        again.findViewById(R.id.dialog_bt_nao).performClick();
        assertTrue(board.isFinishing());

        tabuleiro = (Tabuleiro) Robolectric.setupActivity(ActTabuleiroSingle.class).findViewById(R.id.tabuleiro);
        touch(tabuleiro, 0, 0);
        // Cancelling the thinking dialog before any time passes stops the phone's reply, so the
        // centre is still 0 a second later.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, tabuleiro.getEngine().getValorPosicao(4));
    }
}
