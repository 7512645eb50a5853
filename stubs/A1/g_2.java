// Stand-in for two Play Core review classes merged under the renamed name A1.g_2:
// form 1 is the ReviewManager (b_2 = the review service A1.j_2, c = the main-thread Handler);
// form 2 is the OnCompleteListener that drops a finished request from its connection (B1.k_2).
package A1;

import android.os.Handler;
import android.os.Looper;

import B1.k_2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class g_2 implements OnCompleteListener {
	public final Object b_2;
	public final Object c;
	private final int kind;

	public g_2(j_2 service) {
		this.kind = 0;
		this.b_2 = service;
		this.c = new Handler(Looper.getMainLooper());
	}

	public g_2(int kind, k_2 connection, TaskCompletionSource source) {
		this.kind = kind;
		this.b_2 = connection;
		this.c = source;
	}

	@Override
	public void onComplete(Task task) {
		if (kind != 1) {
			return;
		}
		k_2 connection = (k_2) b_2;
		synchronized (connection.f) {
			connection.e.remove(c);
		}
		connection.d();
	}
}
