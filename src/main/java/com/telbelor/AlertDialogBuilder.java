package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The app's alerts. Callers are on the UI thread.
 */
public class AlertDialogBuilder {

	/**
	 * Called with the button the user chose; reason 0 means "open this app's settings".
	 */
	public interface IClickHandler {
		void execute(int reason);
	}

	/**
	 * A one-button alert that closes itself.
	 */
	public static void operationFailedDialog(Activity activity, String title, String message, String buttonText) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}

	/**
	 * Tells that a permission the app needs was denied. The settings button hands reason 0 to the
	 * handler; cancel only closes the alert.
	 */
	public static void showFailedDialog(Activity activity, final IClickHandler handler) {
		new AlertDialog.Builder(activity)
			.setTitle(R.string.permission_denied_title)
			.setMessage(R.string.permission_denied_message)
			.setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					handler.execute(0);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
	}
}
