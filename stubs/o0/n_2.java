// Stand-in for Play Billing's Purchase (renamed o0.n_2): a = the signed JSON, b = its signature, c = the parsed JSON.
package o0;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class n_2 {
	public final String a;
	public final String b;
	public final JSONObject c;

	n_2(String json, String signature) throws JSONException {
		a = json;
		b = signature;
		c = new JSONObject(json);
	}

	// orderId
	public String a() {
		return c.optString("orderId");
	}

	// products
	public List b() {
		List<String> products = new ArrayList<>();
		JSONArray ids = c.optJSONArray("productIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++) {
				products.add(ids.optString(i));
			}
		} else if (c.has("productId")) {
			products.add(c.optString("productId"));
		}
		return products;
	}

	// purchaseState: 2 PENDING when the store says 4, else 1 PURCHASED
	public int c() {
		return c.optInt("purchaseState", 1) == 4 ? 2 : 1;
	}

	// purchaseToken
	public String d() {
		return c.optString("token", c.optString("purchaseToken"));
	}
}
