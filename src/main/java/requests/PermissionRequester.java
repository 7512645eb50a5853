package requests;

import android.app.Activity;

public class PermissionRequester {

	/**
	 * The answer arrives at the activity's onRequestPermissionsResult with requestCode.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
