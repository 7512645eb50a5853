// Stand-in for Play Billing's QueryProductDetailsParams and its Builder (renamed o0.q): a = the products (r_2).
package o0;

import java.util.List;

public class q {
	public List a;
}
