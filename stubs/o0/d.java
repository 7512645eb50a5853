// Stand-in for Play Billing's BillingClientStateListener (renamed o0.d).
package o0;

public interface d {
	void onBillingSetupFinished(h_2 result);

	void onBillingServiceDisconnected();
}
