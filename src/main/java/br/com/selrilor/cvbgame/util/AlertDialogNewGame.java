/*
 * Builds a yes/no dialog from the dlg_new_game layout with an image, a title, a message and an
 * optional score row, and the dialog cannot be cancelled. Unlike the generic dialog, both buttons
 * always stay. The caller sets the Sim and Nao listeners and calls show(). Because the back key
 * cannot dismiss the dialog, one of those listeners has to call close().
 */
package br.com.selrilor.cvbgame.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.selrilor.cvbgame.R;

public class AlertDialogNewGame {

	private AlertDialog dialog = null;

	private Button btNao;
	private Button btSim;

	/**
	 * When placar is given, it needs three entries, read in order as victories, draws and defeats.
	 */
	public AlertDialogNewGame(Context context, int idImage, String title, String info, String[] placar) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = vi.inflate(R.layout.dlg_new_game, null);

		ImageView image = (ImageView) layout.findViewById(R.id.dialog_image);
		image.setImageResource(idImage);
		image.setContentDescription(title);

		TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_title);
		tvTitle.setText(title);

		TextView tvInfo1 = (TextView) layout.findViewById(R.id.dialog_info);
		tvInfo1.setText(info);

		if (placar == null) {
			LinearLayout layoutPlacar = (LinearLayout) layout.findViewById(R.id.dialog_layout_placar);
			// GONE removes the score row entirely, so it takes no space in the dialog.
			layoutPlacar.setVisibility(View.GONE);
		} else {
			TextView tvVitoria = (TextView) layout.findViewById(R.id.dialog_tv_vitoria);
			tvVitoria.setText(placar[0]);
			TextView tvEmpate = (TextView) layout.findViewById(R.id.dialog_tv_empate);
			tvEmpate.setText(placar[1]);
			TextView tvDerrota = (TextView) layout.findViewById(R.id.dialog_tv_derrota);
			tvDerrota.setText(placar[2]);
		}

		this.btNao = (Button) layout.findViewById(R.id.dialog_bt_nao);
		this.btSim = (Button) layout.findViewById(R.id.dialog_bt_sim);
		AlertDialog.Builder alertaBuilder = new AlertDialog.Builder(context);
		alertaBuilder.setCancelable(false);
		alertaBuilder.setView(layout);

		this.dialog = alertaBuilder.create();
	}
	
	/**
	 * Shortcut for a dialog without a score row; it passes null for placar.
	 */
	public AlertDialogNewGame(Context context, int idImage, String title, String info){
		this(context, idImage, title, info, null);
	}
	
	public AlertDialog getAlertDialog() {
		return this.dialog;
	}

	public void show() {
		this.dialog.show();
	}

	public void close() {
		this.dialog.dismiss();
	}

	public void setOnClickListenerBbSim(View.OnClickListener onClickListener) {
		this.btSim.setOnClickListener(onClickListener);
	}

	public void setOnClickListenerBbNao(View.OnClickListener onClickListener) {
		this.btNao.setOnClickListener(onClickListener);
	}
}
