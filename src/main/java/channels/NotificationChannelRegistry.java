package channels;

import android.app.NotificationChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The channels the app has built, by id. The system registration is the caller's.
 */
public class NotificationChannelRegistry {

	private static final Map<String, NotificationChannel> channels = new HashMap<String, NotificationChannel>();

	public static synchronized void register(NotificationChannel channel) {
		channels.put(channel.getId(), channel);
	}
}
