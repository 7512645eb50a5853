// Stand-in for Play Core's ReviewInfo implementation under its renamed name A1.d:
// a = the confirmation PendingIntent of the review dialog, b = whether the flow is a no-op.
package A1;

import android.app.PendingIntent;

public class d extends b {
	public final PendingIntent a;
	public final boolean b;

	public d(PendingIntent confirmationIntent, boolean isNoOp) {
		this.a = confirmationIntent;
		this.b = isNoOp;
	}
}
