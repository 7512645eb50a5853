import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import backend.BackendServer;

import com.telbelor.NeActivity;
import com.telbelor.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start in its host (Robolectric): does only the host's part. It starts the analytics
 * backend stand-in on 127.0.0.1 and points the SDK at it, launches StartActivity as the home screen
 * does, answers the permission request as a user tapping Allow, follows the started activity into
 * NeActivity and prints the log. Run with `mvn -q -Prun test`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		BackendServer backend = BackendServer.start(0, "[]");
		try {
			Application app = RuntimeEnvironment.getApplication();
			if (app.getApplicationInfo().metaData == null) {
				app.getApplicationInfo().metaData = new Bundle();
			}
			app.getApplicationInfo().metaData.putString("com.eltenix.analytics.BACKEND_URL", backend.baseUrl());

			Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, home).setup();
			ShadowActivity startShadow = shadowOf(start.get());

			ShadowActivity.PermissionsRequest request = startShadow.getLastRequestedPermission();
			if (request != null) {
				System.out.println("Launch: the user taps Allow on " + String.join(", ", request.requestedPermissions));
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				start.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			}
			shadowOf(Looper.getMainLooper()).idle();

			Intent next = startShadow.getNextStartedActivity();
			if (next == null) {
				throw new AssertionError("StartActivity started no activity");
			}
			start.pause().stop();
			ActivityController<NeActivity> game = Robolectric.buildActivity(NeActivity.class, next).setup();
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("Launch: the backend received " + backend.reports().size() + " report(s)");
			game.pause().stop().destroy();
		} finally {
			backend.stop();
		}
	}
}
