// Stand-in for Play Billing's ConsumeResponseListener (renamed o0.i_2).
package o0;

public interface i_2 {
	void onConsumeResponse(h_2 result, String purchaseToken);
}
