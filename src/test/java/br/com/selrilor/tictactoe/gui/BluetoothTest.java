/*
 * Drives the app's Bluetooth play under Robolectric: the menu that turns the radio on and offers
 * to join or host, the paired-device and search lists, and the ActTabuleiro board, which hosts as
 * PLAYER_1 or dials a chosen device as PLAYER_2. setUp gives each test an enabled adapter with a
 * fixed address and one bonded device named "Peer", and ShadowDialledDevice logs each address the
 * app dials. A move travels as its cell number in decimal text over the shadow socket: play feeds
 * the peer's move into the input feeder and reads the local move from the output sink. Because the
 * connection progresses asynchronously, the tests poll with waitFor and read the board's socket
 * and server fields by reflection.
 */
package br.com.selrilor.tictactoe.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selrilor.cvbgame.bluetooth.ActListaDevices;
import br.com.selrilor.cvbgame.bluetooth.ActLocalizarDevices;
import br.com.selrilor.cvbgame.sound.Player;
import br.com.selrilor.tictactoe.R;
import br.com.selrilor.tictactoe.bluetooth.ItemClickListenerDevice;
import br.com.selrilor.tictactoe.game.Engine;
import br.com.selrilor.tictactoe.game.Tabuleiro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static br.com.selrilor.tictactoe.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothTest.ShadowDialledDevice.class)
public class BluetoothTest {

    /**
     * Own address for the local adapter.
     */
    private static final String OWN = "00:11:22:33:44:55";
    /**
     * The address of the only bonded device, and the one that the dialling assertions expect.
     */
    private static final String PEER = "66:77:88:99:AA:BB";

    /** Records the address of each device that the app opens an RFCOMM socket to. */
    @Implements(BluetoothDevice.class)
    public static class ShadowDialledDevice extends ShadowBluetoothDevice {
        /**
         * Static, so the records outlive each per-device shadow; setUp clears it before each test.
         */
        static final List<String> dialled = new ArrayList<String>();
        @RealObject private BluetoothDevice device;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Recorded before delegating, so a socket whose connection later fails still counts as
            // dialled.
            dialled.add(device.getAddress());
            // Delegating keeps the normal shadow socket, so the connection still works.
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    private BluetoothAdapter adapter;
    private ShadowBluetoothAdapter radio;
    private BluetoothDevice peer;

    @Before
    public void setUp() {
        // Resets Player.PLAYER, the scoreboard and the media stubs before the radio is set up.
        phone();
        ShadowDialledDevice.dialled.clear();
        adapter = BluetoothAdapter.getDefaultAdapter();
        radio = shadowOf(adapter);
        radio.setEnabled(true);
        radio.setAddress(OWN);
        peer = adapter.getRemoteDevice(PEER);
        shadowOf(peer).setName("Peer");
        shadowOf(peer).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set is what the paired list reads, so "Peer" is its only entry.
        radio.setBondedDevices(Collections.singleton(peer));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Player.PLAYER has to be set before the activity starts. EXTRA_PLAYER chooses host (PLAYER_1)
     * or client (PLAYER_2), and the host gets a null device.
     */
    private static ActTabuleiro board(byte player, BluetoothDevice device) {
        Player.PLAYER = new Player(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ActTabuleiro.class, new Intent()
                .putExtra(ActTabuleiro.EXTRA_PLAYER, player).putExtra(BluetoothDevice.EXTRA_DEVICE, device)).setup().get();
    }

    private static <T extends ActListaDevices> T list(Class<T> type) {
        // Each list takes an ItemClickListenerDevice as a parcelable extra; the menu test checks
        // that the menu passes the same type.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(ActListaDevices.EXTRA_ITEM_CLICK_LISTENER, new ItemClickListenerDevice())).setup().get();
    }

    /** The client's socket, once its connection dialog has closed. */
    private static BluetoothSocket connected(ActTabuleiro board) throws Exception {
        // Once the latest dialog has closed, the board's socket field is read through reflection.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return getField(board, "socket");
    }

    /** The peer's move reaches the board, then the local player touches a cell, which reaches the peer. */
    private static void play(BluetoothSocket link, Tabuleiro board, int theirs, int mine) throws Exception {
        // A negative value skips the peer's move, for the client's opening turn.
        if (theirs >= 0) {
            // A write to the feeder that throws IOException counts as not yet done and is retried
            // on the next poll instead of failing the test.
            waitFor(() -> {
                try {
                    shadowOf(link).getInputStreamFeeder().write(String.valueOf(theirs).getBytes());
                    shadowOf(link).getInputStreamFeeder().flush();
                    return true;
                } catch (IOException readerNotYetWaiting) {
                    return false;
                }
            });
            waitFor(() -> board.getEngine().getValorPosicao(theirs) != 0);
        }
        touch(board, mine, mine);
        InputStream sink = shadowOf(link).getOutputStreamSink();
        waitFor(() -> {
            try {
                return sink.available() > 0;
            } catch (IOException e) {
                return false;
            }
        });
        // Reads up to 8 bytes; the assertion expects exactly the local cell's digits, for example
        // "4" for cell 4, with nothing around them.
        byte[] bytes = new byte[8];
        assertEquals(String.valueOf(mine), new String(bytes, 0, sink.read(bytes)));
    }

    private static Dialog newGameDialog(String result) throws Exception {
        // Polls until the latest dialog is the new-game one, with its sim button, rather than an
        // earlier connection dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sim) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(result, ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        return dialog;
    }

    @Test
    public void menuTurnsBluetoothOnThenOffersDevicesOrHostsAndOffersToTurnItOff() {
        // With the radio off, the client button first has to ask for it to be turned on.
        radio.setEnabled(false);
        ActivityController<ActMenuBT> controller = Robolectric.buildActivity(ActMenuBT.class).setup();
        ActMenuBT menu = controller.get();
        ShadowActivity shadow = shadowOf(menu);
        menu.findViewById(R.id.btn_client).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // A cancelled enable request is expected to show the not-activated toast.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(text(R.string.info_bt_nao_ativado), lastToast());
        radio.setEnabled(true);
        // The STATE_ON broadcast brings up the choice dialog, whose item 0 opens the paired list
        // in the loop's first pass; the second pass clicks the client button again and picks item
        // 1, the search.
        menu.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        for (Class<?> screen : Arrays.asList(ActListaDevices.class, ActLocalizarDevices.class)) {
            if (screen == ActLocalizarDevices.class) {
                menu.findViewById(R.id.btn_client).performClick();
            }
            ShadowLooper.idleMainLooper();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(screen == ActListaDevices.class ? 0 : 1);
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(screen.getName(), resolve(intent));
            assertTrue(intent.getParcelableExtra(ActListaDevices.EXTRA_ITEM_CLICK_LISTENER) instanceof ItemClickListenerDevice);
        }

        menu.findViewById(R.id.btn_server).performClick();
        request = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        shadow.receiveResult(request.intent, 0, null);
        // Result 0 is RESULT_CANCELED; the count of two covers the earlier enable refusal plus one
        // toast since then.
        assertEquals(2, toasts().size());
        menu.findViewById(R.id.btn_server).performClick();
        // After the second server click, a switch to connectable-discoverable mode is what starts
        // the hosting board as PLAYER_1.
        radio.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        menu.sendBroadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED).putExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        ShadowLooper.idleMainLooper();
        Intent host = shadow.getNextStartedActivity();
        assertEquals(ActTabuleiro.class.getName(), resolve(host));
        assertEquals(Engine.PLAYER_1, host.getByteExtra(ActTabuleiro.EXTRA_PLAYER, (byte) 0));

        // Confirming the exit finishes the menu but leaves the radio on; only destroying the menu
        // turns it off.
        menu.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
        assertTrue(adapter.isEnabled());
        controller.pause().stop().destroy();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void pairedDeviceOpensTheBoardAsTheJoiningPlayer() {
        ActListaDevices paired = list(ActListaDevices.class);
        ListView view = (ListView) paired.findViewById(R.id.list_devices);
        // Each paired entry reads as the name, a newline, then the paired label.
        assertEquals("Peer\n" + text(R.string.info_bt_pareado), view.getAdapter().getItem(0));
        shadowOf(view).performItemClick(0);
        Intent board = nextStarted();
        assertEquals(ActTabuleiro.class.getName(), resolve(board));
        assertEquals(Engine.PLAYER_2, board.getByteExtra(ActTabuleiro.EXTRA_PLAYER, (byte) 0));
        assertEquals(peer, board.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        // Choosing a device also finishes the list.
        assertTrue(paired.isFinishing());
    }

    @Test
    public void searchAddsEachNewDeviceOnceAndListsThemWhenDiscoveryEnds() {
        BluetoothDevice found = adapter.getRemoteDevice("12:34:56:78:9A:BC");
        shadowOf(found).setName("New");
        ActLocalizarDevices search = list(ActLocalizarDevices.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(adapter.isDiscovering());
        search.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // "New" is reported twice and the bonded "Peer" once. The toasts expect a single found
        // message, for New only, and an end count of 1, while the list holds two entries with New
        // at index 1.
        for (BluetoothDevice device : Arrays.asList(found, found, peer)) {
            search.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        search.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(text(R.string.info_bt_busca_inicio), "Dispositivo New localizado.",
                text(R.string.info_bt_busca_fim) + " 1"), toasts());
        assertFalse(progress.isShowing());
        ListView view = (ListView) search.findViewById(R.id.list_devices);
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("New", view.getAdapter().getItem(1));
        // onResume is called through reflection before the click; item 1 then has to hand the
        // found device, not the bonded one, to the board.
        callInstanceMethod(search, "onResume");
        shadowOf(view).performItemClick(1);
        assertEquals(found, nextStarted().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
    }

    @Test
    public void hostTakesOnePeerPlaysAndOnYesJoinsThePeerKeepingItsScore() throws Exception {
        ActTabuleiro board = board(Engine.PLAYER_1, null);
        // The host's waiting dialog can be cancelled.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        waitFor(() -> getField(board, "server") != null);
        // The shadow server socket accepts "Peer" and returns the host's end of the link.
        BluetoothSocket link = shadowOf((BluetoothServerSocket) getField(board, "server")).deviceConnected(peer);
        waitFor(() -> (text(R.string.info_bt_conectou) + "Peer").equals(lastToast()));
        Tabuleiro tabuleiro = (Tabuleiro) board.findViewById(R.id.tabuleiro);
        // The peer plays 0, 1 and 3 while the host plays 4, 2 and 6, completing the 2-4-6
        // diagonal, so the host wins.
        play(link, tabuleiro, 0, 4);
        play(link, tabuleiro, 1, 2);
        play(link, tabuleiro, 3, 6);
        assertEquals(Engine.PLAYER_2, tabuleiro.getEngine().getValorPosicao(3));
        // The link is still open until the player answers the new-game dialog.
        assertTrue(link.isConnected());
        // Choosing yes is expected to close the link and dial the peer exactly once, keeping the
        // score at one win and no losses.
        newGameDialog(text(R.string.alerta_vitoria)).findViewById(R.id.dialog_bt_sim).performClick();
        waitFor(() -> ShadowDialledDevice.dialled.size() == 1);
        assertEquals(PEER, ShadowDialledDevice.dialled.get(0));
        assertFalse(link.isConnected());
        assertEquals("1", ((TextView) board.findViewById(R.id.tv_vitoria)).getText().toString());
        assertEquals("0", ((TextView) board.findViewById(R.id.tv_derrota)).getText().toString());
    }

    /** The joining player wins on the top row. */
    private ActTabuleiro clientWins() throws Exception {
        // The client plays 0, 1 and 2 and the peer 3 and 4, so the client wins on the top row.
        ActTabuleiro board = board(Engine.PLAYER_2, peer);
        BluetoothSocket link = connected(board);
        Tabuleiro tabuleiro = (Tabuleiro) board.findViewById(R.id.tabuleiro);
        play(link, tabuleiro, -1, 0);
        play(link, tabuleiro, 3, 1);
        play(link, tabuleiro, 4, 2);
        assertEquals(Engine.PLAYER_1, tabuleiro.getEngine().getValorPosicao(4));
        return board;
    }

    @Test
    public void clientJoinsTheChosenDeviceMovesFirstAndNoClosesTheBoard() throws Exception {
        ActTabuleiro board = clientWins();
        assertEquals(Arrays.asList(PEER), ShadowDialledDevice.dialled);
        newGameDialog(text(R.string.alerta_vitoria)).findViewById(R.id.dialog_bt_nao).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void leavingBeforeTheResultShowsNoAlert() throws Exception {
        // Destroying the board before the result is shown must leave no new-game dialog, even
        // after a second of looper time.
        clientWins().onDestroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sim));
    }

    @Test
    public void failedConnectionIsRetriedFiveTimesThenGivesUp() throws Exception {
        // Opens and closes a socket to the peer on the board's uuid before the board starts; the
        // test then expects every connection attempt of the board to fail.
        peer.createRfcommSocketToServiceRecord(ActTabuleiro.uuid).close();
        ActTabuleiro board = board(Engine.PLAYER_2, peer);
        waitFor(board::isFinishing);
        ShadowLooper.idleMainLooper();
        List<String> toasts = toasts();
        // Six toasts: five retry messages, in which the placeholder becomes "n / 5" (for example
        // "3 / 5" on the third try), then the communication error.
        assertEquals(6, toasts.size());
        for (int n = 1; n <= 5; n++) {
            assertEquals(text(R.string.alerta_estabele_conexao).replace("#conexao#", n + " / 5"), toasts.get(n - 1));
        }
        assertEquals(text(R.string.erro_bt_comunicacao), toasts.get(5));
    }

    @Test
    public void peerClosingItsStreamEndsTheBoardWithTheErrorShown() throws Exception {
        ActTabuleiro board = board(Engine.PLAYER_2, peer);
        BluetoothSocket link = connected(board);
        // Closing the feeder ends the board's input stream, yet play still expects the local move
        // 0 to be sent before the board finishes with an error toast.
        shadowOf(link).getInputStreamFeeder().close();
        play(link, (Tabuleiro) board.findViewById(R.id.tabuleiro), -1, 0);
        waitFor(board::isFinishing);
        ShadowLooper.idleMainLooper();
        assertNotNull(lastToast());
    }
}
