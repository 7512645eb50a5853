// Stand-in for Play Billing's QueryProductDetailsParams.Product (renamed o0.r_2): a = productId, b = productType.
package o0;

public class r_2 {
	public final String a;
	public final String b;

	public r_2(K0.s_2 builder) {
		a = builder.a;
		b = builder.b;
	}
}
