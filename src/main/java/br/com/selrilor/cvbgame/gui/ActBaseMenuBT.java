/*
 * Base menu for two-player Bluetooth games. The server button needs the device discoverable and
 * then opens the board activity. The client button needs Bluetooth on and then offers paired or
 * newly found devices. A click records the pending screen in tela; if the adapter is already in
 * the needed state proximaTela runs at once, otherwise a system request starts and the state or
 * scan-mode broadcast calls proximaTela later. proximaTela resets tela to TELA_OK once it acts, so
 * later broadcasts do nothing. The action bar also toggles the shared static Player.
 */
package br.com.selrilor.cvbgame.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import br.com.selrilor.cvbgame.R;
import br.com.selrilor.cvbgame.bluetooth.ActListaDevices;
import br.com.selrilor.cvbgame.bluetooth.ActLocalizarDevices;
import br.com.selrilor.cvbgame.bluetooth.ItemClickListener;
import br.com.selrilor.cvbgame.sound.Player;
import br.com.selrilor.cvbgame.util.Util;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActBaseMenuBT extends SherlockActivity {

    public static String EXTRA_ACTIVITY_TABULEIRO_ALIAS = "EXTRA_ACTIVITY_TABULEIRO_ALIAS";

    private BluetoothAdapter btAdapter = null;
    private BroadcastReceiver broadcastReceiverBT = null;
    /**
     * Request codes for the two system dialogs; onActivityResult tells them apart by these values.
     */
    private int ID_RESULT_CONECTAR = 1;
    private int ID_RESULT_CONECTAR_E_DEIXAR_VISIVEL = 2;
    /**
     * Values for tela; TELA_OK means no screen is waiting for Bluetooth to become ready.
     */
    private int TELA_OK = 0;
    private int TELA_CLIENT = 1;
    private int TELA_SERVER = 2;
    private int tela = TELA_OK;
    /**
     * Set only by the "yes" answer of the back dialog and cleared on every resume; onDestroy turns
     * the adapter off only when it is true.
     */
    private boolean finalizarBluetooth = false;

    protected byte player_1;
    protected String extraPlayer;
    protected String activityTabuleiroAlias;
    protected ItemClickListener itemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_menu_bt);

        // Both state changes and scan-mode changes route to proximaTela, which checks whether the
        // pending screen can now open.
        broadcastReceiverBT = new BroadCastReceiverBT();
        registerReceiver(broadcastReceiverBT, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(broadcastReceiverBT, new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED));

        btAdapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter the buttons get no listeners, so taps on them do nothing.
        if (btAdapter == null) {
            Util.showInfo(this, getText(R.string.erro_bt_suporte).toString(), R.drawable.ic_launcher);
        } else {
            ((ImageButton) findViewById(R.id.btn_server)).setOnClickListener(onClickServer());
            ((ImageButton) findViewById(R.id.btn_client)).setOnClickListener(onClickClient());
        }
        // The Player is static and shared between activities, so it is created only if no other
        // screen has made one.
        if (Player.PLAYER == null) {
            Player.PLAYER = new Player(this);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiverBT);
        // Closing and clearing the static reference makes the next activity that needs sound
        // create a fresh Player.
        if (Player.PLAYER != null) {
            Player.PLAYER.close();
            Player.PLAYER = null;
        }
        if (btAdapter != null && btAdapter.isEnabled() && finalizarBluetooth) {
            btAdapter.disable();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        finalizarBluetooth = false;
        // Rebuilds the action bar so the sound icon matches the player's status after returning
        // from another screen.
        invalidateOptionsMenu();
        super.onResume();
    }

    private View.OnClickListener onClickServer() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                tela = TELA_SERVER;

                // Proceeds directly only when Bluetooth is on and already discoverable; the
                // discoverable request also turns Bluetooth on if it is off.
                if (btAdapter.isEnabled() && btAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    proximaTela();
                } else {
                    final Intent I = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    I.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 200); // 200s
                    startActivityForResult(I, ID_RESULT_CONECTAR_E_DEIXAR_VISIVEL);
                }
            }
        };
    }

    private View.OnClickListener onClickClient() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                tela = TELA_CLIENT;

                // When Bluetooth is off, the request's outcome is handled through the
                // ACTION_STATE_CHANGED broadcast, which calls proximaTela.
                if (!btAdapter.isEnabled()) {
                    final Intent I = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(I, ID_RESULT_CONECTAR);
                } else {
                    proximaTela();
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The off-or-leave question is asked only while Bluetooth is on; otherwise back behaves
        // normally.
        if (btAdapter != null && btAdapter.isEnabled()) {
            alertaFinalizarBluetooth();
        } else {
            super.onBackPressed();
        }
    }

    private void alertaFinalizarBluetooth() {
        final AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setIcon(R.drawable.ic_launcher);
        alerta.setCancelable(false);
        alerta.setMessage(getResources().getText(R.string.alerta_bt_desativar));
        alerta.setPositiveButton(getResources().getText(R.string.btn_sim), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {
                // Both answers close the menu; only "yes" marks Bluetooth to be turned off in
                // onDestroy.
                finalizarBluetooth = true;
                dialog.dismiss();
                finish();
            }
        });
        alerta.setNegativeButton(getResources().getText(R.string.btn_nao), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                finish();
            }
        });
        alerta.show();
    }

    public void proximaTela() {
        // Acts only for the screen recorded in tela and only once the adapter is in the state that
        // screen needs.
        if (tela == TELA_CLIENT && btAdapter.isEnabled()) {
            // Reset before the dialog opens so further broadcasts while it is showing do not open
            // a second one.
            tela = TELA_OK;

            String[] itens = {getText(R.string.listar_dispositivos_pareados).toString(),
                    getText(R.string.listar_dispositivos_novos).toString()};

            final AlertDialog.Builder alerta = new AlertDialog.Builder(this);
            alerta.setIcon(R.drawable.ic_launcher);
            // -1 starts with nothing selected; item 0 opens the bonded list, item 1 opens the
            // discovery screen.
            alerta.setSingleChoiceItems(itens, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent;
                    if (which == 0) {
                        intent = new Intent(ActBaseMenuBT.this, ActListaDevices.class);
                    } else {
                        intent = new Intent(ActBaseMenuBT.this, ActLocalizarDevices.class);
                    }
                    // Passes the click-listener parcel on so the device list can turn a chosen row
                    // into an action.
                    intent.putExtra(ActListaDevices.EXTRA_ITEM_CLICK_LISTENER, itemClickListener);
                    startActivity(intent);
                }
            });
            alerta.show();

        } else if (tela == TELA_SERVER && btAdapter.isEnabled() && btAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            tela = TELA_OK;
            // Starts the activity whose action string is activityTabuleiroAlias, with player_1
            // sent as a byte extra under the key extraPlayer.
            startActivity(new Intent(activityTabuleiroAlias).putExtra(extraPlayer, player_1));
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a refusal is handled here, with a message; on acceptance the broadcast receiver
        // opens the next screen.
        if (requestCode == ID_RESULT_CONECTAR) {
            if (resultCode != Activity.RESULT_OK) {
                Util.showInfo(this, getText(R.string.info_bt_nao_ativado).toString(), R.drawable.ic_launcher);
            }
        } else if (requestCode == ID_RESULT_CONECTAR_E_DEIXAR_VISIVEL) {
            // The discoverable request returns the granted duration on acceptance and
            // RESULT_CANCELED on refusal, so this tests for that rather than RESULT_OK.
            if (resultCode == Activity.RESULT_CANCELED) {
                Util.showInfo(this, getText(R.string.info_bt_nao_ativado).toString(), R.drawable.ic_launcher);
            }
        }
    }

    private class BroadCastReceiverBT extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The switch has only a default branch, so every state value calls proximaTela and
                // its own checks decide what happens.
                final int estado = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);

                switch (estado) {
                    default: {
                        proximaTela();
                        break;
                    }
                }
            } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
                final int estado = intent.getExtras().getInt(BluetoothAdapter.EXTRA_SCAN_MODE);
                // As above, every scan mode calls proximaTela, which opens the server board only
                // once the mode is connectable and discoverable.
                switch (estado) {
                    default: {
                        proximaTela();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final int icon;
        // New, paused and stopped show the sound-off icon; onOptionsItemSelected toggles on the
        // same set.
        if (Player.PLAYER.getStatus() == Player.STATUS_NEW || Player.PLAYER.getStatus() == Player.STATUS_PAUSED
                || Player.PLAYER.getStatus() == Player.STATUS_STOPED) {
            icon = R.drawable.ic_sound_off;
        } else {
            icon = R.drawable.ic_sound_on;
        }
        menu.add("SOUND").setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The status is read once, so the icon and the action chosen agree even if pause or start
        // changes it.
        final byte status = Player.PLAYER.getStatus();

        // Any other status pauses; new, paused and stopped resume with start.
        if (status != Player.STATUS_NEW && status != Player.STATUS_PAUSED && status != Player.STATUS_STOPED) {
            Player.PLAYER.pause();
            item.setIcon(R.drawable.ic_sound_off);

        } else {
            Player.PLAYER.start();
            item.setIcon(R.drawable.ic_sound_on);
        }

        return true;
    }
}
