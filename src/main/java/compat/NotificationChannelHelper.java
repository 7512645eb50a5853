package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Builds notification channels (API 26+).
 */
public class NotificationChannelHelper {

	/**
	 * Nothing has to be set up before a channel is built on the platform's own NotificationChannel.
	 */
	public static void prepare() {
	}

	public static NotificationChannel createChannel(String id, CharSequence name) {
		return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
	}
}
