/*
 * Shows the phone's bonded Bluetooth devices as a list, with a "paired" line under each name. Item
 * taps go to a Parcelable listener passed in the launching intent. onCreate fetches the default
 * adapter and that listener. onResume rebuilds listaDevices from the bonded set, keeping any other
 * devices the list held before after them. updateLista then builds one text row per device in the
 * same order, so a clicked row's position is also that device's index in getListaDevices.
 */
package br.com.selrilor.cvbgame.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.selrilor.cvbgame.R;
import br.com.selrilor.cvbgame.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ActListaDevices extends Activity {

    public static String EXTRA_ITEM_CLICK_LISTENER = "EXTRA_ITEM_CLICK_LISTENER";

    protected ItemClickListener itemClickListener;
    protected BluetoothAdapter btAdapter = null;
    protected ListView listView = null;
    protected List<BluetoothDevice> listaDevices = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lista_devices);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Util.showInfo(this, getText(R.string.erro_bt_utilizar).toString(), R.drawable.ic_launcher);
            finish();
        }
        // The listener arrives as an intent extra; updateLista hands it this activity so the click
        // handler can reach getListaDevices.
        itemClickListener = getIntent().getParcelableExtra(EXTRA_ITEM_CLICK_LISTENER);
        listView = (ListView) findViewById(R.id.list_devices);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt from the bonded set on every resume; devices added by a subclass are kept after
        // them when the screen returns.
        final List<BluetoothDevice> anteriores = listaDevices;
        // The bonded set is copied into a new list each time, so previously held devices are
        // compared against it before being appended.
        listaDevices = new ArrayList<BluetoothDevice>(btAdapter.getBondedDevices());
        if (anteriores != null) {
            // Removing the bonded devices first keeps a device from appearing twice once it has
            // become bonded since the last resume.
            anteriores.removeAll(listaDevices);
            listaDevices.addAll(anteriores);
        }
        updateLista();
    }

    protected void updateLista() {
        final List<String> btNames = new ArrayList<String>();

        for (BluetoothDevice bt : listaDevices) {
            final boolean pareado = bt.getBondState() == BluetoothDevice.BOND_BONDED;
            // String concatenation turns a null device name into the text "null" instead of
            // failing.
            btNames.add(bt.getName()
                    + (pareado ? "\n" + getText(R.string.info_bt_pareado) : ""));
        }
        // Rows follow listaDevices order, which is what lets the click position index the device
        // list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                btNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener.getItemClickListener(this));
    }

    public List<BluetoothDevice> getListaDevices() {
        return this.listaDevices;
    }
}
