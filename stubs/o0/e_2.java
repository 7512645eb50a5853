// Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams (renamed o0.e_2): a = product, b = offer token.
package o0;

public class e_2 {
	public final l_2 a;
	public final String b;

	public e_2(e3.e_2 builder) {
		a = (l_2) builder.a;
		b = (String) builder.b_2;
	}
}
