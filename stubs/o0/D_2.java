// Stand-in for Play Billing's broadcast manager (renamed o0.D_2): d receives purchase updates for the
// PurchasesUpdatedListener; e is the library's second receiver (alternative billing), never registered here.
package o0;

import android.content.Context;

public class D_2 {
	public final Context a;
	public final C_2 d;
	public final C_2 e;

	D_2(Context context, p_2 listener) {
		a = context;
		d = new C_2(listener);
		e = new C_2(null);
		d.a(context);
	}
}
