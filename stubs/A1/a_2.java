// Stand-in for Play Core's ReviewException under its renamed name A1.a_2: an ApiException carrying the error Status.
package A1;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class a_2 extends ApiException {
	public a_2(Status status) {
		super(status);
	}
}
