package com.telbelor;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over the activity's own content, centred.
 */
public class CustomProgressInActivity implements IProgress {
	private static final String TAG = "CustomProgressInActivity";

	private final Activity activity;
	private final ProgressBar progressBar;

	public CustomProgressInActivity(Activity activity, String name) {
		Log.d(TAG, "CustomProgressInActivity name = " + name);

		this.activity = activity;
		progressBar = new ProgressBar(activity);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * The spinner is added again when the activity has replaced its content view since.
	 */
	@Override
	public void show() {
		if (progressBar.getParent() == null) {
			activity.addContentView(progressBar, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		progressBar.setVisibility(View.GONE);
	}
}
