// Stand-in for two Play Core review Runnables merged under the renamed name A1.h_2:
// kind 0 is the "requestInAppReview" call on the review service, which completes the source with a
// ReviewInfo (A1.d) whose PendingIntent opens the Play Store's review dialog for the calling package;
// kind 1 connects to the service (B1.k_2) and then runs the request, failing the source if it cannot.
package A1;

import android.app.PendingIntent;
import android.content.Intent;

import B1.k_2;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public class h_2 implements Runnable {
	private final int kind;
	private final Object first;
	private final TaskCompletionSource source;
	private final Object task;

	public h_2(j_2 service, TaskCompletionSource source, TaskCompletionSource source2, int kind) {
		this.kind = kind;
		this.first = service;
		this.source = source;
		this.task = source2;
	}

	public h_2(k_2 connection, TaskCompletionSource source, h_2 request, int kind) {
		this.kind = kind;
		this.first = connection;
		this.source = source;
		this.task = request;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (kind == 1) {
			if (((k_2) first).c()) {
				((h_2) task).run();
			} else {
				source.trySetException(new a_2(new Status(-1, "Review Error(-1): the Play Store review service cannot be bound")));
			}
			return;
		}
		j_2 service = (j_2) first;
		j_2.c.g("requestInAppReview (%s) on the review service", new Object[]{service.b});
		Intent review = new Intent("com.google.android.finsky.action.IN_APP_REVIEW")
				.setPackage(j_2.PLAY_STORE_PACKAGE)
				.putExtra("calling_package", service.b);
		PendingIntent confirmation = PendingIntent.getActivity(service.d, 0, review,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		((TaskCompletionSource<b>) task).trySetResult(new d(confirmation, false));
	}
}
