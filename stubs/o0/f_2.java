// Stand-in for Play Billing's BillingFlowParams.SubscriptionUpdateParams (renamed o0.f_2).
package o0;

public class f_2 {
	public boolean a;
}
