/*
 * Robolectric tests of StartActivity's launch path. With storage permission granted, it shows a
 * splash and a loading dialog and starts NeActivity. Without the permission, it requests both
 * storage permissions and, on denial, shows a dialog that leads to the app's settings page. It
 * enters the game once a later result grants them. An Activity shadow records each intent passed
 * to startActivityIfNeeded in a static field, so the relaunch test can check how a running game
 * screen is brought back.
 */
package com.telbelor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.provider.*;

import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchTest.FrontShadow.class)
public class LaunchTest {
	/**
	 * The order matters: assertArrayEquals at the request check compares element by element, so
	 * swapping the two would fail.
	 */
	private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

	@Implements(Activity.class)
	public static class FrontShadow extends ShadowActivity {
		/**
		 * Static so the test can read it from outside the shadowed activity; each call overwrites
		 * it with the latest intent.
		 */
		static Intent front;

		@Implementation
		protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
			// Records the intent instead of starting anything and returns true, so the activity
			// sees the reorder as succeeded.
			front = intent;
			return true;
		}
	}

	/**
	 * Idles the main looper first so posted starts are recorded, then pops one started intent;
	 * returns its class name, or null when nothing was started.
	 */
	private static String nextActivity(ActivityController<StartActivity> c) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void grantedLaunchShowsSplashAndLoadingEntersGameAndRelaunchBringsItBack() {
		// Granting before setup lets the permission check pass, so no request is raised.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		// Captured now because the assertion after the launcher stops needs this same dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(StartActivity.m_Splash.isShowing());
		assertTrue(loading instanceof CustomProgressDialog && loading.isShowing());
		assertEquals(NeActivity.class.getName(), nextActivity(c));

		ActivityController<NeActivity> game = Robolectric.buildActivity(NeActivity.class).setup();
		// Stopping the launcher while the game runs must dismiss both the splash and the loading
		// dialog.
		c.pause().stop();
		assertFalse(StartActivity.m_Splash.isShowing() || loading.isShowing());
		// A second MAIN intent reaches onNewIntent; the game must come forward through
		// startActivityIfNeeded with FLAG_ACTIVITY_REORDER_TO_FRONT as its only flag, since
		// getFlags is compared exactly.
		c.newIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals(NeActivity.class.getName(), FrontShadow.front.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, FrontShadow.front.getFlags());
		game.pause().stop().destroy();
		c.destroy();
	}

	@Test
	public void askedStorageEntersGameOnceGrantedAndOffersSettingsOnDenial() {
		// Without a grant, setup ends in a permission request with code 198.
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		ShadowActivity.PermissionsRequest request = shadowOf(c.get()).getLastRequestedPermission();
		assertEquals(198, request.requestCode);
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// Robolectric records the permission request as a started activity with
		// ACTION_REQUEST_PERMISSIONS; popping it here lets nextActivity see only a real next
		// screen.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(c.get()).getNextStartedActivity().getAction());
		assertNull(nextActivity(c));

		// -1 is PERMISSION_DENIED for both entries; no game start may follow.
		c.get().onRequestPermissionsResult(198, STORAGE, new int[] {-1, -1});
		assertNull(nextActivity(c));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.get().getString(R.string.permission_denied_title), shadowOf(failed).getTitle());
		// The positive button must open this app's details page in system settings; idling lets a
		// posted start run.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.telbelor", settings.getDataString());

		// The permission is granted first, then 0 (PERMISSION_GRANTED) is reported for both
		// entries, and the game starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		c.get().onRequestPermissionsResult(198, STORAGE, new int[] {0, 0});
		assertEquals(NeActivity.class.getName(), nextActivity(c));
		c.destroy();
	}
}
