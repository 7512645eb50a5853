// Stand-in for Play Billing's BillingClient implementation (renamed o0.c). The app inlines startConnection
// and endConnection and reads these fields itself. a = connection state (0 disconnected, 1 connecting,
// 2 connected, 3 closed), g = the bound billing service, h = its connection, u = the executor of async calls.
package o0;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import B1.f_2;

import com.android.vending.billing.PlayBillingService;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class c extends b {
	static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

	public int a;
	public final String b;
	public final D_2 d;
	public final Context e;
	public final x_2 f;
	public Object g;
	public v_2 h;
	public boolean p;
	public ExecutorService u;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public c(Context context, p_2 listener) {
		e = context.getApplicationContext();
		f = new D0.h_2();
		b = "6.0.1";
		d = new D_2(e, listener);
		a = 0;
	}

	// isReady
	public boolean c() {
		return a == 2 && g != null && h != null;
	}

	public Handler d() {
		return handler;
	}

	// the result of an async call that could not be submitted
	public h_2 f() {
		return a == 0 || a == 3 ? y_2.j : y_2.g;
	}

	// executeAsync: null when the task could not be submitted
	public Future<?> g(Callable<?> task, long timeoutMs, Runnable onTimeout, Handler h) {
		if (u == null) {
			u = Executors.newSingleThreadExecutor();
		}
		try {
			Future<?> future = u.submit(task);
			h.postDelayed(() -> {
				if (!future.isDone() && !future.isCancelled()) {
					future.cancel(true);
					zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
					onTimeout.run();
				}
			}, (long) (timeoutMs * 0.95));
			return future;
		} catch (Exception ex) {
			zzb.zzl("BillingClient", "Async task throws exception!", ex);
			return null;
		}
	}

	// acknowledgePurchase
	@Override
	public void a(f_2 params, a_2 listener) {
		if (!c()) {
			((D0.h_2) f).x(w_2.a(2, 3, y_2.j));
			listener.onAcknowledgePurchaseResponse(y_2.j);
			return;
		}
		PlayBillingService store = (PlayBillingService) g;
		Future<?> submitted = g(() -> {
			h_2 result = new h_2(store.acknowledge(params.b));
			handler.post(() -> listener.onAcknowledgePurchaseResponse(result));
			return null;
		}, 30000L, () -> {
			((D0.h_2) f).x(w_2.a(24, 3, y_2.m));
			listener.onAcknowledgePurchaseResponse(y_2.m);
		}, handler);
		if (submitted == null) {
			((D0.h_2) f).x(w_2.a(25, 3, f()));
			listener.onAcknowledgePurchaseResponse(f());
		}
	}

	// launchBillingFlow: the store's answer reaches the PurchasesUpdatedListener as a broadcast to this app,
	// as the library's proxy activity sends it.
	@Override
	public h_2 b(Activity activity, g_2 params) {
		Bundle answer;
		h_2 result;
		if (!c()) {
			result = y_2.j;
			answer = new Bundle();
			answer.putInt(PlayBillingService.RESPONSE_CODE, result.a);
		} else {
			result = y_2.i;
			e_2 product = (e_2) params.a.get(0);
			answer = ((PlayBillingService) g).purchase(product.a.c);
		}
		Intent update = new Intent(PURCHASES_UPDATED);
		update.setPackage(e.getPackageName());
		update.putExtras(answer);
		e.sendBroadcast(update);
		return result;
	}
}
