/*
 * Builds a dialog from the dlg_generic layout with an image, a title, one or two info texts and up
 * to three buttons, and the dialog cannot be cancelled. The constructor fills or hides views from
 * its arguments. The caller then attaches click listeners through the three setters and calls
 * show(), and close() dismisses the dialog. A button hidden at build time leaves its field null,
 * so the matching setter does nothing.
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

public class AlertDialogGeneric {

	private AlertDialog dialog = null;

	private Button bt1;
	private Button bt2;
	private Button bt3;

	/**
	 * btnTitle needs at least three entries, one per button in order; a null entry hides that
	 * button. btnOrientation goes straight to LinearLayout.setOrientation, so it takes
	 * LinearLayout.HORIZONTAL or LinearLayout.VERTICAL.
	 */
	public AlertDialogGeneric(Context context, int idImage, String title, String info1, String info2, int btnOrientation,
			String[] btnTitle) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = vi.inflate(R.layout.dlg_generic, null);

		ImageView image = (ImageView) layout.findViewById(R.id.dialog_image);
		image.setImageResource(idImage);
		image.setContentDescription(title);

		TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_title);
		tvTitle.setText(title);

		TextView tvInfo1 = (TextView) layout.findViewById(R.id.dialog_info_1);
		tvInfo1.setText(info1);

		if (info2 == null) {
			View vSeparaInfo = layout.findViewById(R.id.dialog_separa_info);
			// INVISIBLE keeps the separator and the second text taking up their space in the
			// layout, unlike the GONE used for hidden buttons.
			vSeparaInfo.setVisibility(View.INVISIBLE);

			TextView tvInfo2 = (TextView) layout.findViewById(R.id.dialog_info_2);
			tvInfo2.setVisibility(View.INVISIBLE);
		} else {
			TextView tvInfo2 = (TextView) layout.findViewById(R.id.dialog_info_2);
			tvInfo2.setText(info2);
		}

		// Orientação do layout dos botoes
		LinearLayout layoutBotoes = (LinearLayout) layout.findViewById(R.id.layout_botao);
		layoutBotoes.setOrientation(btnOrientation);

		// Configuração dos botoes
		this.bt1 = (Button) layout.findViewById(R.id.dialog_bt_1);
		this.bt2 = (Button) layout.findViewById(R.id.dialog_bt_2);
		this.bt3 = (Button) layout.findViewById(R.id.dialog_bt_3);

		if (btnTitle[0] == null) {
			this.bt1.setVisibility(View.GONE);
			// Nulling the field is what makes setOnClickListenerBb1 skip a hidden button; the same
			// holds for buttons 2 and 3 below.
			this.bt1 = null;
		} else
			this.bt1.setText(btnTitle[0]);

		if (btnTitle[1] == null) {
			this.bt2.setVisibility(View.GONE);
			this.bt2 = null;
		} else
			this.bt2.setText(btnTitle[1]);

		if (btnTitle[2] == null) {
			this.bt3.setVisibility(View.GONE);
			this.bt3 = null;
		} else
			this.bt3.setText(btnTitle[2]);

		AlertDialog.Builder alertaBuilder = new AlertDialog.Builder(context);
		// With cancel turned off, the back key does not close the dialog, so a button listener has
		// to call close().
		alertaBuilder.setCancelable(false);
		alertaBuilder.setView(layout);

		this.dialog = alertaBuilder.create();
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

	public void setOnClickListenerBb1(View.OnClickListener onClickListener) {
		if (this.bt1 != null)
			this.bt1.setOnClickListener(onClickListener);
	}

	public void setOnClickListenerBb2(View.OnClickListener onClickListener) {
		if (this.bt2 != null)
			this.bt2.setOnClickListener(onClickListener);
	}

	public void setOnClickListenerBb3(View.OnClickListener onClickListener) {
		if (this.bt3 != null)
			this.bt3.setOnClickListener(onClickListener);
	}
}
