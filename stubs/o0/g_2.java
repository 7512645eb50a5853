// Stand-in for Play Billing's BillingFlowParams (renamed o0.g_2): a = the ProductDetailsParams (o0.e_2).
package o0;

import java.util.List;

public class g_2 {
	final List a;

	public g_2(List productDetailsParams) {
		a = productDetailsParams;
	}
}
