// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging:
// the registration token is issued once per install (kept in SharedPreferences) for the app's sender id.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import I1.i_2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
	private static final String PREFS = "com.google.android.gms.appid";
	private final i_2 app;

	private FirebaseMessaging(i_2 app) {
		this.app = app;
	}

	public static synchronized FirebaseMessaging getInstance(i_2 app) {
		return new FirebaseMessaging(app);
	}

	public Task<String> getToken() {
		String sender = app.getOptions().getGcmSenderId();
		if (sender == null || sender.isEmpty()) {
			return Tasks.forException(new java.io.IOException("MISSING_INSTANCEID_SERVICE"));
		}
		Context context = app.getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = "token|" + sender;
		synchronized (FirebaseMessaging.class) {
			String token = prefs.getString(key, null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "").substring(0, 22) + ":APA91b"
						+ UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(key, token).commit();
			}
			return Tasks.forResult(token);
		}
	}
}
