// Stand-in for Play Core's review-flow ResultReceiver under its renamed name A1.f_2:
// completes the flow's Task when PlayCoreDialogWrapperActivity reports back.
package A1;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.android.gms.tasks.TaskCompletionSource;

public class f_2 extends ResultReceiver {
	private final TaskCompletionSource<Void> source;

	public f_2(Handler handler, TaskCompletionSource<Void> source) {
		super(handler);
		this.source = source;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		source.trySetResult(null);
	}
}
