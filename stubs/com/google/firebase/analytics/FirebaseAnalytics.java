// Stand-in for com.google.firebase.analytics.FirebaseAnalytics: field a is its measurement client,
// whose zza(name, params) is logEvent; each valid event is logged, an invalid name is refused.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public final Client a;

	private FirebaseAnalytics(Context context) {
		a = new Client(context.getPackageName());
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public static final class Client {
		private final String appId;

		Client(String appId) {
			this.appId = appId;
		}

		public void zza(String name, Bundle params) {
			if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")
					|| name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
				Log.e("FA", "Invalid event name. Event will not be logged: " + name);
				return;
			}
			StringBuilder sb = new StringBuilder("{");
			if (params != null) {
				for (String key : params.keySet()) {
					if (sb.length() > 1) {
						sb.append(", ");
					}
					sb.append(key).append('=').append(params.get(key));
				}
			}
			Log.i("FA", "Logging event: origin=app, app=" + appId + ", name=" + name + ", params=" + sb.append('}'));
		}
	}
}
