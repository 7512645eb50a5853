// Stands in for androidx.core.content.ContextCompat (renamed): checkSelfPermission asks the framework's permission check.
package A;

import android.content.Context;
import android.os.Process;

public final class j_2 {
	private j_2() {
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
