// Stand-in for Play Billing's timeout actions of two async calls (renamed H1.b):
// 7 = queryPurchases (listener o0.o_2), 8 = queryProductDetails (listener o0.m_2); both report SERVICE_TIMEOUT.
package H1;

import com.google.android.gms.internal.play_billing.zzai;

import o0.c;
import o0.m_2;
import o0.o_2;
import o0.w_2;
import o0.y_2;

public class b implements Runnable {
	private final int kind;
	private final c client;
	private final Object listener;

	public b(int kind, c client, Object listener) {
		this.kind = kind;
		this.client = client;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (kind == 7) {
			((D0.h_2) client.f).x(w_2.a(24, 9, y_2.m));
			((o_2) listener).onQueryPurchasesResponse(y_2.m, zzai.zzk());
		} else {
			((D0.h_2) client.f).x(w_2.a(24, 7, y_2.m));
			((m_2) listener).onProductDetailsResponse(y_2.m, zzai.zzk());
		}
	}
}
