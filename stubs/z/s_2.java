// Stand-in for androidx.core's NotificationCompat.Builder under its renamed name z.s_2:
// a() hands the collected fields on to android.app.Notification.Builder.
package z;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;

public class s_2 {
	private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

	private final Context context;
	private final String channelId;
	public CharSequence e;
	public CharSequence f;
	public PendingIntent g;
	public CharSequence i;
	public int k;
	public String n;
	public boolean o;
	public Notification w = new Notification();
	private boolean autoCancel;
	private Uri sound;
	private Bitmap largeIcon;

	public s_2(Context context, String channelId) {
		this.context = context;
		this.channelId = channelId;
	}

	public static CharSequence b(CharSequence cs) {
		if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) {
			return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
		}
		return cs;
	}

	public void c(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}

	public void e(Uri sound) {
		this.sound = sound;
	}

	public void d(Bitmap icon) {
		this.largeIcon = icon;
	}

	@SuppressWarnings("deprecation")
	public Notification a() {
		Notification.Builder builder = new Notification.Builder(context, channelId)
				.setWhen(w.when)
				.setSmallIcon(w.icon)
				.setContentTitle(e)
				.setContentText(f)
				.setContentIntent(g)
				.setSubText(i)
				.setPriority(k)
				.setGroup(n)
				.setGroupSummary(o)
				.setAutoCancel(autoCancel)
				.setLargeIcon(largeIcon);
		if (sound != null) {
			builder.setSound(sound, new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
		}
		return builder.build();
	}
}
