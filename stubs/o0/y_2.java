// Stand-in for Play Billing's table of fixed BillingResults (renamed o0.y_2).
package o0;

public final class y_2 {
	public static final h_2 i = new h_2(0);		// OK
	public static final h_2 c = new h_2(3);		// BILLING_UNAVAILABLE
	public static final h_2 d = new h_2(5);		// DEVELOPER_ERROR: already connecting
	public static final h_2 e = new h_2(5);		// DEVELOPER_ERROR: invalid product type
	public static final h_2 g = new h_2(6);		// ERROR
	public static final h_2 j = new h_2(-1);	// SERVICE_DISCONNECTED
	public static final h_2 o = new h_2(-2);	// FEATURE_NOT_SUPPORTED
	public static final h_2 m = new h_2(-3);	// SERVICE_TIMEOUT
}
