/*
 * Supplies the click handler for a list of Bluetooth devices. Tapping an entry opens the board
 * screen with the chosen device and with player 2 marked as the remote side, then closes the list
 * screen. The class carries no fields, so its Parcelable methods write and read nothing and
 * CREATOR just makes a fresh instance.
 */
package br.com.selrilor.tictactoe.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import br.com.selrilor.cvbgame.bluetooth.ActListaDevices;
import br.com.selrilor.cvbgame.bluetooth.ItemClickListener;
import br.com.selrilor.tictactoe.game.Engine;
import br.com.selrilor.tictactoe.gui.ActTabuleiro;

public class ItemClickListenerDevice implements ItemClickListener {

    /**
     * Rebuilding from a Parcel goes through the private Parcel constructor. writeToParcel writes
     * nothing, so readFromParcel must read nothing too, or the parcel offsets would not match.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ItemClickListenerDevice createFromParcel(Parcel in) {
            return new ItemClickListenerDevice(in);
        }

        public ItemClickListenerDevice[] newArray(int size) {
            return new ItemClickListenerDevice[size];
        }
    };

    public ItemClickListenerDevice() {
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(final ActListaDevices actListaDevices) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into getListaDevices(), so that list must be in the
                // same order as the adapter rows.
                BluetoothDevice device = actListaDevices.getListaDevices().get(position);

                // Informa ao tabuleiro que o jogador 2 será a conexão
                Intent I = new Intent("ACT_TTTG_TABULEIRO");
                // The board screen reads EXTRA_PLAYER and the device from these extras.
                I.putExtra(ActTabuleiro.EXTRA_PLAYER, Engine.PLAYER_2);
                I.putExtra(BluetoothDevice.EXTRA_DEVICE, device);

                // Inicia a Activity Tabuleiro
                actListaDevices.startActivity(I);
                // Finishing the list screen means that going back from the board does not return
                // to it.
                actListaDevices.finish();
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private ItemClickListenerDevice(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
    }
}
