package com.telbelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner that the user cannot cancel. Dialog's own show() and hide() are the IProgress
 * calls.
 */
public class CustomProgressDialog extends Dialog implements IProgress {
	private static final String TAG = "CustomProgressDialog";

	public CustomProgressDialog(Context context, String name, Activity owner) {
		super(context);

		Log.d(TAG, "CustomProgressDialog name = " + name);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
		setOwnerActivity(owner);
	}
}
