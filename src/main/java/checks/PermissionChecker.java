package checks;

import android.content.Context;

public class PermissionChecker {

	/**
	 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app.
	 */
	public static int checkSelfPermission(Context ctx, String permission) {
		return ctx.checkSelfPermission(permission);
	}
}
