// Stand-in for Play Billing's logger implementation (renamed D0.h_2): logs API failures (x) and successes (y).
package D0;

import android.util.Log;

import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

import o0.x_2;

public class h_2 implements x_2 {
	public void x(zzgh entry) {
		Log.w("BillingLogger", "API failure: " + entry);
	}

	public void y(zzgl entry) {
		Log.i("BillingLogger", "API success: " + entry);
	}
}
