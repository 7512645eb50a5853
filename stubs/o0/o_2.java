// Stand-in for Play Billing's PurchasesResponseListener (renamed o0.o_2).
package o0;

import java.util.List;

public interface o_2 {
	void onQueryPurchasesResponse(h_2 result, List purchases);
}
