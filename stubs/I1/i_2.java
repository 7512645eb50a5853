// Stand-in for com.google.firebase.FirebaseApp under its renamed name I1.i_2:
// i = initializeApp(Context, FirebaseOptions), h = initializeApp(Context), d = getInstance().
package I1;

import android.content.Context;

import com.google.firebase.FirebaseOptions;

public class i_2 {
	private static final Object LOCK = new Object();
	private static i_2 defaultApp;

	private final Context applicationContext;
	private final FirebaseOptions options;

	private i_2(Context applicationContext, FirebaseOptions options) {
		this.applicationContext = applicationContext;
		this.options = options;
	}

	// An existing default app of the same application is returned instead of throwing.
	public static i_2 i(Context context, FirebaseOptions options) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (LOCK) {
			if (defaultApp == null || defaultApp.applicationContext != app) {
				defaultApp = new i_2(app, options);
			}
			return defaultApp;
		}
	}

	// Returns the default app, or builds it from the google-services string resources; null without them.
	public static i_2 h(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (LOCK) {
			if (defaultApp != null && defaultApp.applicationContext == app) {
				return defaultApp;
			}
		}
		FirebaseOptions options = FirebaseOptions.fromResource(context);
		return options == null ? null : i(context, options);
	}

	public static i_2 d() {
		synchronized (LOCK) {
			if (defaultApp == null) {
				throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
			}
			return defaultApp;
		}
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public FirebaseOptions getOptions() {
		return options;
	}
}
