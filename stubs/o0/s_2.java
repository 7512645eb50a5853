// Stand-in for three Play Billing async calls merged under one renamed name (o0.s_2), each asking the
// bound billing service and posting the answer to the client's handler:
// queryPurchasesAsync("inapp") (c, o_2); consume (c, f_2, i_2, 0); queryProductDetails (c, q, m_2, 1).
package o0;

import android.os.Bundle;

import B1.f_2;

import com.android.vending.billing.PlayBillingService;
import com.google.android.gms.internal.play_billing.zzb;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class s_2 implements Callable<Void> {
	private final int kind;
	private final o0.c client;
	private final Object params;
	private final Object listener;

	public s_2(o0.c client, o_2 listener) {
		this(2, client, null, listener);
	}

	public s_2(o0.c client, f_2 params, i_2 listener, int kind) {
		this(kind, client, params, listener);
	}

	public s_2(o0.c client, q params, m_2 listener, int kind) {
		this(kind, client, params, listener);
	}

	private s_2(int kind, o0.c client, Object params, Object listener) {
		this.kind = kind;
		this.client = client;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public Void call() {
		PlayBillingService store = (PlayBillingService) client.g;
		if (kind == 0) {
			String token = ((f_2) params).b;
			h_2 result = new h_2(store.consume(token));
			client.d().post(() -> ((i_2) listener).onConsumeResponse(result, token));
		} else if (kind == 1) {
			List<String> ids = new ArrayList<>();
			String type = "inapp";
			for (Object product : ((q) params).a) {
				ids.add(((r_2) product).a);
				type = ((r_2) product).b;
			}
			Bundle answer = store.getProductDetails(type, ids);
			List<l_2> details = new ArrayList<>();
			for (String json : answer.getStringArrayList(PlayBillingService.DETAILS_LIST)) {
				try {
					details.add(new l_2(json));
				} catch (JSONException e) {
					zzb.zzl("BillingClient", "Got a JSON exception trying to decode ProductDetails.", e);
				}
			}
			h_2 result = new h_2(answer.getInt(PlayBillingService.RESPONSE_CODE));
			client.d().post(() -> ((m_2) listener).onProductDetailsResponse(result, details));
		} else {
			Bundle answer = store.getPurchases("inapp");
			h_2 result = new h_2(answer.getInt(PlayBillingService.RESPONSE_CODE));
			List<n_2> purchases = purchases(answer);
			client.d().post(() -> ((o_2) listener).onQueryPurchasesResponse(result, purchases));
		}
		return null;
	}

	// The purchases of a store answer, or null when it has none (a cancelled or failed flow).
	static List<n_2> purchases(Bundle answer) {
		List<String> data = answer.getStringArrayList(PlayBillingService.PURCHASE_DATA_LIST);
		List<String> signatures = answer.getStringArrayList(PlayBillingService.SIGNATURE_LIST);
		if (data == null || signatures == null) {
			return null;
		}
		List<n_2> purchases = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			try {
				purchases.add(new n_2(data.get(i), signatures.get(i)));
			} catch (JSONException e) {
				zzb.zzl("BillingClient", "Got an exception trying to decode the purchase!", e);
			}
		}
		return purchases;
	}
}
