/*
 * Extends the bonded-device list with a single Bluetooth discovery scan that appends newly seen,
 * unbonded devices. onCreate registers one receiver for discovery started, device found and
 * discovery finished. The first onResume, if the adapter is on, shows a cancelable progress dialog
 * and starts discovery. The receiver counts and announces each new device, and when discovery
 * finishes it dismisses the dialog and redraws the list. Because the parent's onResume keeps
 * previously held devices, found devices stay listed after the bonded ones on later resumes.
 * onDestroy cancels discovery and unregisters the receiver.
 */
package br.com.selrilor.cvbgame.bluetooth;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import br.com.selrilor.cvbgame.R;
import br.com.selrilor.cvbgame.util.Util;

public class ActLocalizarDevices extends ActListaDevices {

    private BroadcastReceiver broadCastReceiverBT;
    /**
     * Ensures discovery starts only on the first resume, not each time the screen returns to the
     * front.
     */
    private boolean executouLocalizacao = false;
    private ProgressDialog dialog;
    /**
     * True from onCreate until onDestroy; the receiver shows its messages only while it is set.
     */
    private boolean running;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;

        broadCastReceiverBT = new BroadCastReceiverBT();
        registerReceiver(broadCastReceiverBT, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        registerReceiver(broadCastReceiverBT, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registerReceiver(broadCastReceiverBT, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is set even when the adapter is off, so no scan is attempted on later resumes
        // either.
        if (!executouLocalizacao) {
            executouLocalizacao = true;
            if (btAdapter.isEnabled()) {
                localizar();
            }
        }
    }


    private Context getContext() {
        return this;
    }

    private void localizar() {

        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setTitle(R.string.info_bt);
        dialog.setMessage(getText(R.string.info_bt_localiza));
        // Cancelling the dialog also stops a scan that is still running, so backing out does not
        // leave discovery active.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (btAdapter.isDiscovering()) {
                    btAdapter.cancelDiscovery();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

        // Any discovery already in progress is cancelled so that startDiscovery begins a fresh
        // scan.
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        btAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        finalizarBlueTooth();
        running = false;
        super.onDestroy();
    }

    private void finalizarBlueTooth() {
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
        }
        unregisterReceiver(broadCastReceiverBT);
    }


    class BroadCastReceiverBT extends BroadcastReceiver {
        /**
         * Counts devices added during the current scan; reset when discovery starts and reported
         * when it finishes.
         */
        private int qtdDevices = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                qtdDevices = 0;
                if (running) {
                    Util.showInfo(ActLocalizarDevices.this.getContext(), getText(R.string.info_bt_busca_inicio).toString(), R.drawable.ic_launcher);
                }
            } else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices already come from the parent's bonded list, and the contains
                // check skips a device reported more than once in a scan.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED && !listaDevices.contains(device)) {
                    listaDevices.add(device);
                    ++qtdDevices;

                    if (running) {
                        // Fills the "#device#" placeholder; String.valueOf turns a null name into
                        // "null".
                        String info = getText(R.string.info_bt_localizou).toString().replace("#device#", String.valueOf(device.getName()));
                        Util.showInfo(ActLocalizarDevices.this.getContext(), info, R.drawable.ic_launcher);
                    }
                }

            } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                if (running) {
                    final String info = getText(R.string.info_bt_busca_fim) + " " + qtdDevices;
                    Util.showInfo(ActLocalizarDevices.this.getContext(), info, R.drawable.ic_launcher);
                }
                dialog.dismiss();

                // The list is redrawn only when discovery finishes, so all found devices appear in
                // one update.
                updateLista();
            }

        }
    }
}
