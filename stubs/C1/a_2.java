// Stand-in for Play Core's ReviewErrorCode tables under the renamed name C1.a_2:
// a = error code -> message, b = error code -> constant name (the anchor of its reference page).
package C1;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
	public static final HashMap a = new HashMap();
	public static final Map b = new HashMap();

	static {
		a.put(-1, "No Play Store app is found on device or an unofficial version is installed.");
		a.put(-2, "The request is invalid.");
		a.put(-100, "Unknown internal error.");
		b.put(-1, "PLAY_STORE_NOT_FOUND");
		b.put(-2, "INVALID_REQUEST");
		b.put(-100, "INTERNAL_ERROR");
	}
}
