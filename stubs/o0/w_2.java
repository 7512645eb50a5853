// Stand-in for Play Billing's factory of API log entries (renamed o0.w_2).
// apiType: 3 acknowledge, 4 consume, 6 startConnection, 7 queryProductDetails, 9 queryPurchases, 12 endConnection.
// reason: 1 no service info, 2 not ready, 20 not supported, 24 timed out, 25 submit failed, 37 connecting,
// 38 closed, 39 bind refused, 40 invalid Play Store, 41 no billing service, 50 invalid product type.
package o0;

import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

public final class w_2 {
	public static zzgh a(int reason, int apiType, h_2 result) {
		return new zzgh(reason, apiType, result.a);
	}

	public static zzgl b(int apiType) {
		return new zzgl(apiType);
	}
}
