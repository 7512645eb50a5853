package logging;

import android.util.Log;

/**
 * Error log of the app. log and logError are the same call under the two names the callers use.
 */
public class ErrorLogger {

	public static void logError(String where, String message, String tag) {
		Log.e(tag, where + " " + message);
	}

	public static void log(String where, String message, String tag) {
		logError(where, message, tag);
	}
}
