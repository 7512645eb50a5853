package com.telbelor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.eltenix.analytics.external.analytics.DTDAnalytics;
import com.eltenix.push.internal.logic.PushClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Date;
import java.util.UUID;

/**
 * The game screen (layout main). It owns ExternalTools, starts billing and the analytics SDK, and
 * is reachable through getInstance() while it lives.
 */
public class NeActivity extends Activity {
	private static final String TAG = "NeActivity";

	private static final String PREFERENCES = "MyPreferences";
	private static final String UDID_KEY = "sUDID";

	private static NeActivity sNeActivity = null;

	/**
	 * True between onPause and onResume.
	 */
	public static volatile boolean isPaused = false;

	private Date startTime = new Date();
	private ExternalTools externalTools = null;
	private Progressor progressor = null;

	public static NeActivity getInstance() {
		return sNeActivity;
	}

	/**
	 * The game screen's Progressor, or null while no game screen exists.
	 */
	private static Progressor gameProgressor() {
		NeActivity activity = sNeActivity;
		return (activity == null) ? null : activity.progressor;
	}

	/**
	 * Hides the game's loading view; callable from any thread, like the asset-progress calls below.
	 */
	public static void hideLoading() {
		Progressor progressor = gameProgressor();
		if (progressor != null)
			progressor.hideLoading();
	}

	public static void assetProgressShow() {
		Progressor progressor = gameProgressor();
		if (progressor != null)
			progressor.assetProgressShow();
	}

	public static void assetProgressHide() {
		Progressor progressor = gameProgressor();
		if (progressor != null)
			progressor.assetProgressHide();
	}

	public static void setAssetsProgressTitle() {
		Progressor progressor = gameProgressor();
		if (progressor != null)
			progressor.setAssetsProgressTitle();
	}

	public static void setAssetsProgress(int val) {
		Progressor progressor = gameProgressor();
		if (progressor != null)
			progressor.setAssetsProgress(val);
	}

	public static void setAssetsProgress(String text) {
		Progressor progressor = gameProgressor();
		if (progressor != null)
			progressor.setAssetsProgress(text);
	}

	public static String GetStore() {
		return PurchaseController.getStoreName();
	}

	/**
	 * The app's versionName, or "" while no game screen exists.
	 */
	public static String getBuildVersion() {
		NeActivity activity = sNeActivity;
		if (activity == null)
			return "";

		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		sNeActivity = this;
		startTime = new Date();

		setContentView(R.layout.main);

		externalTools = new ExternalTools(this);
		progressor = new Progressor(this, TAG, Progressor.PROGRESS_BAR);
		progressor.showLoading();

		PurchaseController.getInstance().setupService(this);
		DTDAnalytics.INSTANCE.initialize(getString(R.string.eltenix_app_key), this);

		// Push starts once analytics is up; a tapped SDK notification's extras come with the intent.
		PushClient push = PushClient.Companion.getInstance(this, getString(R.string.gcm_defaultSenderId),
				getString(R.string.project_id), getString(R.string.google_app_id), getString(R.string.google_api_key));
		push.startPushService();
		push.setIntent(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	public void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		PurchaseController.getInstance().destroyUsingService();
		if (sNeActivity == this)
			sNeActivity = null;

		super.onDestroy();
	}

	public FirebaseAuth getAuth() {
		return FirebaseAuth.getInstance();
	}

	public FirebaseAnalytics getAnalytics() {
		return FirebaseAnalytics.getInstance(this);
	}

	/**
	 * An id made once per install and kept in the preferences.
	 */
	public String getUDID() {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		String udid = preferences.getString(UDID_KEY, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			preferences.edit().putString(UDID_KEY, udid).apply();
		}
		return udid;
	}

	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Settings.Secure.ANDROID_ID, or "" where the device has none (analytics parameters must not
	 * be null).
	 */
	public String getAndroidID() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return (id == null) ? "" : id;
	}

	public ExternalTools getExternalTools() {
		return externalTools;
	}
}
