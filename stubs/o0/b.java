// Stand-in for Play Billing's BillingClient (renamed o0.b).
package o0;

import android.app.Activity;

import B1.f_2;

public abstract class b {
	// acknowledgePurchase
	public abstract void a(f_2 params, a_2 listener);

	// launchBillingFlow
	public abstract h_2 b(Activity activity, g_2 params);
}
