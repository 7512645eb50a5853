// Stand-in for two library classes that share this renamed name: Play Billing's AcknowledgePurchaseParams /
// ConsumeParams (f_2(3) acknowledge, f_2(4) consume; b = purchase token) and the Play Core logger
// (b = tag; g logs at info level, h formats a message).
package B1;

import android.text.TextUtils;
import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

public class f_2 {
	public String b;

	// kind: 3 acknowledge, 4 consume (billing role); the logger role sets only b.
	public f_2(int kind) {
	}

	public void g(String fmt, Object... args) {
		if (Log.isLoggable("PlayCore", Log.INFO)) {
			Log.i("PlayCore", h(b, fmt, args));
		}
	}

	public static String h(String prefix, String fmt, Object... args) {
		if (args.length > 0) {
			try {
				fmt = String.format(Locale.US, fmt, args);
			} catch (IllegalFormatException e) {
				Log.e("PlayCore", "Unable to format " + fmt, e);
				fmt = fmt + " [" + TextUtils.join(", ", args) + "]";
			}
		}
		return prefix + " : " + fmt;
	}
}
