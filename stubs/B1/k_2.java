// Stand-in for Play Core's service-connection manager under the renamed name B1.k_2:
// b = logger, e = pending requests, f = their lock, k = request counter, a() = the handler the
// requests run on. c() connects (the Play Store must still be installed); d() drops one request and
// unbinds when none is left.
package B1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class k_2 {
	public final f_2 b;
	public final Set<TaskCompletionSource> e = new HashSet<>();
	public final Object f = new Object();
	public final AtomicInteger k = new AtomicInteger();
	private final Context context;
	private final Intent serviceIntent;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean bound;

	public k_2(Context context, f_2 logger, Intent serviceIntent) {
		this.context = context;
		this.b = logger;
		this.serviceIntent = serviceIntent;
	}

	// Builds a Play Core logger: B1.f_2 in its logger role, b = the tag.
	public static f_2 logger(String tag) {
		f_2 logger = new f_2(0);
		logger.b = tag;
		return logger;
	}

	public Handler a() {
		return handler;
	}

	public synchronized boolean c() {
		if (!bound) {
			try {
				context.getPackageManager().getPackageInfo(serviceIntent.getPackage(), 0);
			} catch (PackageManager.NameNotFoundException ex) {
				return false;
			}
			b.g("Binding to %s", new Object[]{serviceIntent.getAction()});
			bound = true;
		}
		return true;
	}

	public synchronized void d() {
		if (k.decrementAndGet() <= 0) {
			k.set(0);
			if (bound) {
				bound = false;
				if (Log.isLoggable("PlayCore", Log.DEBUG)) {
					Log.d("PlayCore", f_2.h(b.b, "Unbind from service.", new Object[0]));
				}
			}
		}
	}
}
