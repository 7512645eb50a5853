// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (renamed o0.a_2).
package o0;

public interface a_2 {
	void onAcknowledgePurchaseResponse(h_2 result);
}
