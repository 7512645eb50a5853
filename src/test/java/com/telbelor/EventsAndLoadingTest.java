/*
 * Robolectric tests for the notification centre and the loading indicator. The first test
 * registers this object's onBranding by method name twice, posts from a worker thread, and expects
 * a single delivery on the main looper; it then checks that removal and unobserved ids deliver
 * nothing. The second drives a Progressor in dialog mode and in-activity bar mode, including the
 * delayed show and its cancellation by hide.
 */
package com.telbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EventsAndLoadingTest {
	private static final NotificationCenter.NotificationID ID = NotificationCenter.NotificationID.BrandingComplete;
	private final List<Object> received = new ArrayList<>();
	private Thread deliveredOn;

	/**
	 * Called by name through addObserver. It records the info and the thread it ran on.
	 */
	public void onBranding(NotificationCenter.Notification notification) {
		received.add(notification.getInfo());
		deliveredOn = Thread.currentThread();
	}

	@Test
	public void notificationCenterDeliversToRegisteredHandlersOnTheMainThread() throws Exception {
		final NotificationCenter nc = NotificationCenter.sharedInstance();
		nc.addObserver(this, "onBranding", ID, null);
		// Registering the same handler twice still yields one delivery, as the assertion below
		// requires.
		nc.addObserver(this, "onBranding", ID, null);
		Thread poster = new Thread(() -> nc.postNotification(ID, "info"));
		poster.start();
		poster.join();
		// A post from another thread only queues the call; idling the main looper runs it there.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("info"), received);
		assertSame(Looper.getMainLooper().getThread(), deliveredOn);

		// Removal is done with a Notification that wraps this observer. The later post delivers
		// nothing.
		nc.removeObserver(new NotificationCenter.Notification(nc, this));
		nc.postNotification(ID, "later");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());

		nc.postNotification(NotificationCenter.NotificationID.NotificationBillingInitFailed, "none");
		// A post for an id with no observers leaves nothing queued on the main looper.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean keepsScreenOn(Activity a) {
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void progressorShowsAndHidesDialogAndInActivityIndicators() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Progressor dialogProgress = new Progressor(a, "dialog", Progressor.PROGRESS_DIALOG);
		dialogProgress.showLoading();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Dialog mode also sets keep-screen-on on the window, and hiding clears it again.
		assertTrue(dialog instanceof CustomProgressDialog && dialog.isShowing() && keepsScreenOn(a));
		dialogProgress.hideLoading();
		assertFalse(dialog.isShowing() || keepsScreenOn(a));

		Progressor barProgress = new Progressor(a, "bar", Progressor.PROGRESS_BAR);
		barProgress.showLoading();
		ViewGroup content = a.findViewById(android.R.id.content);
		// The bar is added as the last child of the content view.
		View bar = content.getChildAt(content.getChildCount() - 1);
		assertTrue(bar instanceof ProgressBar && bar.getVisibility() == View.VISIBLE);
		barProgress.hideLoading();
		assertEquals(View.GONE, bar.getVisibility());

		barProgress.showLoadingAsync();
		// showLoadingAsync returns while the bar is still gone; the bar appears only after a
		// delay.
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(waitVisible(bar) && barProgress.getBProgressVisible());

		// A hide within the delay keeps it hidden; each later call starts a delay off the caller's thread.
		barProgress.hideLoading();
		Thread.sleep(100);
		long called = System.currentTimeMillis();
		barProgress.showLoadingAsync();
		// The call returns within a second, so the delay does not block the caller.
		assertTrue(System.currentTimeMillis() - called < 1000);
		barProgress.hideLoading();
		// Waiting well past the delay shows that the hide cancelled the pending show.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());
		barProgress.showLoadingAsync();
		assertTrue(waitVisible(bar));
	}

	private static boolean waitVisible(View view) throws InterruptedException {
		// Up to 50 tries 100 ms apart, idling the main looper each time so posted visibility
		// changes run.
		for (int i = 0; i < 50 && view.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getVisibility() == View.VISIBLE;
	}
}
