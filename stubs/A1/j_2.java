// Stand-in for Play Core's review service client (ReviewService) under its renamed name A1.j_2:
// a = the connection to the Play Store's review service, null when the Play Store is not installed;
// b = the calling package; c = its logger (B1.f_2 in its Play Core logger role).
package A1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import B1.f_2;
import B1.k_2;

public class j_2 {
	public static final String PLAY_STORE_PACKAGE = "com.android.vending";
	public static final f_2 c = k_2.logger("ReviewService");

	public final k_2 a;
	public final String b;
	public final Context d;

	public j_2(Context context) {
		this.d = context;
		this.b = context.getPackageName();
		this.a = isPlayStoreInstalled(context)
				? new k_2(context, c, new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage(PLAY_STORE_PACKAGE))
				: null;
	}

	static boolean isPlayStoreInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
