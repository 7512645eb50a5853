// Stand-in for Play Billing's service connection (renamed o0.v_2): a = lock, b = connection ended,
// c = the setup listener. Only the Play Store billing service stand-in can serve the client; any other
// binder (or none) leaves billing unavailable.
package o0;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.PlayBillingService;
import com.google.android.gms.internal.play_billing.zzb;

public class v_2 implements ServiceConnection {
	public final Object a = new Object();
	public boolean b;
	public d c;
	private final o0.c client;

	public v_2(o0.c client, d listener) {
		this.client = client;
		this.c = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		zzb.zzj("BillingClient", "Billing service connected.");
		d listener;
		synchronized (a) {
			if (b) {
				return;
			}
			listener = c;
		}
		h_2 result;
		if (service instanceof PlayBillingService) {
			client.g = service;
			client.a = 2;
			client.p = true;
			result = y_2.i;
			((D0.h_2) client.f).y(w_2.b(6));
		} else {
			zzb.zzk("BillingClient", "The bound service is not a billing service.");
			client.a = 0;
			client.e.unbindService(this);
			result = y_2.c;
			((D0.h_2) client.f).x(w_2.a(41, 6, result));
		}
		if (listener != null) {
			listener.onBillingSetupFinished(result);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		zzb.zzk("BillingClient", "Billing service disconnected.");
		client.g = null;
		client.a = 0;
		d listener;
		synchronized (a) {
			listener = c;
		}
		if (listener != null) {
			listener.onBillingServiceDisconnected();
		}
	}
}
