/*
 * A Parcelable factory, passed through an Intent, that builds the device list's item-click
 * handler.
 */
package br.com.selrilor.cvbgame.bluetooth;

import android.os.Parcelable;
import android.widget.AdapterView;

public interface ItemClickListener extends Parcelable {
    public abstract AdapterView.OnItemClickListener getItemClickListener(ActListaDevices activity);
}
