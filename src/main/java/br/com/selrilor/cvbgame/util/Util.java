/*
 * Static helpers for short messages and waiting dialogs. showInfo and showErro only pick a title
 * string from resources and hand off to showToast. showToast inflates the toast layout, fills in
 * the image, title and text, and shows a short toast at the bottom of the screen.
 * exibirProgressDialog only builds and returns a spinner dialog; the caller has to show it and
 * dismiss it.
 */
package br.com.selrilor.cvbgame.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.selrilor.cvbgame.R;

public class Util {
	/**
	 * Numeric ids 1 to 3, one per game name; the first is an instance field, so reading it needs a
	 * Util object, while the other two are static.
	 */
	public final int APP_TicTacToe = 1;
	public static final int APP_Memory = 2;
	public static final int APP_ConnectinPoints = 3;

	public static void showInfo(Context context, String info, int idImage) {
		String title = context.getText(R.string.toast_info).toString();
		showToast(context, title, info, idImage);
	}

	public static void showErro(Context context, String info, int idImage) {
		String title = context.getText(R.string.toast_erro).toString();
		showToast(context, title, info, idImage);
	}

	public static void showToast(Context context, String title, String info, int idImage) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = vi.inflate(R.layout.toast, null);

		ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
		image.setImageResource(idImage);
		image.setContentDescription(title);

		TextView tvTitle = (TextView) layout.findViewById(R.id.toast_title);
		tvTitle.setText(title);

		TextView tvInfo1 = (TextView) layout.findViewById(R.id.toast_info);
		tvInfo1.setText(info);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public static ProgressDialog exibirProgressDialog(Context context, String title, String msg,
			DialogInterface.OnCancelListener onClickCancel) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// The back key cancels the dialog and fires onClickCancel, but a touch outside the dialog
		// does not cancel it.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Indeterminate means a spinner with no progress value.
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		progressDialog.setOnCancelListener(onClickCancel);
		
		return progressDialog;
	}
}
