// Stand-in for Play Billing's PurchasesUpdatedListener (renamed o0.p_2).
package o0;

import java.util.List;

public interface p_2 {
	void onPurchasesUpdated(h_2 result, List purchases);
}
