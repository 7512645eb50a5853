// Stand-in for two Play Billing builders merged under one renamed name (e3.e_2):
// ProductDetailsParams.Builder (a = ProductDetails, b_2 = offer token; finished by new o0.e_2(this)) and
// BillingFlowParams.Builder (a = list of o0.e_2, b_2 = o0.f_2 subscription update, unused for one-time
// products; finished by l()).
package e3;

import java.util.List;

public class e_2 {
	public Object a;
	public Object b_2;

	public o0.g_2 l() {
		return new o0.g_2((List) a);
	}
}
