// Stand-in for Play Billing's ProductDetails (renamed o0.l_2), parsed from the store's JSON:
// c = productId, e = title, f = description, i = subscription offers (none for one-time products), a() = one-time offer.
package o0;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class l_2 {
	public final String c;
	public final String e;
	public final String f;
	public List i;
	private final k_2 g;

	l_2(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		c = details.optString("productId");
		e = details.optString("title");
		f = details.optString("description");
		JSONObject offer = details.optJSONObject("oneTimePurchaseOfferDetails");
		g = offer == null ? null : new k_2(offer);
	}

	public k_2 a() {
		return g;
	}
}
