// Stand-in for Play Billing's BillingResult (renamed o0.h_2): a = the response code.
package o0;

public class h_2 {
	public final int a;

	public h_2(int responseCode) {
		a = responseCode;
	}
}
