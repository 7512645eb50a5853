// Stand-in for Play Billing's ProductDetails.OneTimePurchaseOfferDetails (unnamed in the app; named o0.k_2 here).
package o0;

import org.json.JSONObject;

public class k_2 {
	public final String a;	// formatted price
	public final long b;	// price in micros
	public final String c;	// currency code
	public final String d;	// offer token

	k_2(JSONObject offer) {
		a = offer.optString("formattedPrice");
		b = offer.optLong("priceAmountMicros");
		c = offer.optString("priceCurrencyCode");
		d = offer.optString("offerIdToken");
	}
}
