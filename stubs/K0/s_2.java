// Stand-in for Play Billing's QueryProductDetailsParams.Product.Builder (renamed K0.s_2): a = productId, b = productType.
package K0;

public class s_2 {
	public String a;
	public String b;
}
