/*
 * Keeps one process-wide purchase answer and hooks into the lifecycle of the application that last
 * called buy(). Each DebugPurchaseActivity it sees created is registered with NotificationCenter
 * for PurchaseProductCompleted, and that registration is removed on destroy. The answer comes from
 * the activity's bPurchaseSucceeded when its window gains focus, and the sku posted with the
 * notification is the one buy() put in the intent.
 */
package com.telbelor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewTreeObserver;

/**
 * A debug aid for the buy wall: buy() asks in DebugPurchaseActivity whether to buy the product.
 * When its Yes/No dialog closes (the activity's window gets the focus back), the answer is kept
 * and PurchaseProductCompleted closes the activity. The answer counts only while the app is
 * debuggable, so it never unlocks a shipped build.
 */
public class DebugPurchase implements Application.ActivityLifecycleCallbacks {
	private static final String TAG = "DebugPurchase";

	public static final String BUY_PRODUCT = "buy_product";

	private static DebugPurchase instance = null;

	private Application application = null;
	/**
	 * volatile so that a write from the focus listener is seen by isBought on any thread.
	 */
	private volatile boolean bBought = false;

	/**
	 * Creates the single instance lazily; synchronized so that two first calls at the same time
	 * cannot build two.
	 */
	public static synchronized DebugPurchase getInstance() {
		if (instance == null)
			instance = new DebugPurchase();

		return instance;
	}

	/**
	 * False until buy() has recorded an application, even if bBought is set; FLAG_DEBUGGABLE is
	 * read from that application's info.
	 */
	public boolean isBought() {
		return bBought && application != null
			&& (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public void buy(Activity activity, String sku) {
		Log.d(TAG, "buy sku = " + sku);

		Application app = activity.getApplication();
		// Registers only when the application changes, so repeated buy() calls do not add this
		// listener twice and each activity is handled once.
		if (app != application) {
			if (application != null)
				application.unregisterActivityLifecycleCallbacks(this);
			app.registerActivityLifecycleCallbacks(this);
			application = app;
		}

		Intent intent = new Intent(activity, DebugPurchaseActivity.class);
		intent.putExtra(BUY_PRODUCT, sku);
		activity.startActivity(intent);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (!(activity instanceof DebugPurchaseActivity))
			return;

		final DebugPurchaseActivity purchaseActivity = (DebugPurchaseActivity) activity;

		NotificationCenter.sharedInstance().addObserver(purchaseActivity, "onPurchaseProductCompleted",
				NotificationCenter.NotificationID.PurchaseProductCompleted, null);

		purchaseActivity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(
				new ViewTreeObserver.OnWindowFocusChangeListener() {
					@Override
					public void onWindowFocusChanged(boolean hasFocus) {
						// Each focus gain on a live activity stores the answer again and posts
						// again; loss of focus and a finishing activity are ignored.
						if (!hasFocus || purchaseActivity.isFinishing())
							return;

						bBought = purchaseActivity.bPurchaseSucceeded;
						Log.d(TAG, "answer bought = " + bBought);

						NotificationCenter.sharedInstance().postNotification(NotificationCenter.NotificationID.PurchaseProductCompleted,
								purchaseActivity.getIntent().getStringExtra(BUY_PRODUCT));
					}
				});
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Pairs with the addObserver call in onActivityCreated, so the center does not keep a
		// destroyed activity as an observer.
		if (activity instanceof DebugPurchaseActivity)
			NotificationCenter.sharedInstance().removeObserver(
					new NotificationCenter.Notification(NotificationCenter.sharedInstance(), activity));
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
