/*
 * Tests the local-notification chain. NotificationAlarmService is started with init and a JSON
 * list in info, and it schedules an alarm for the first entry. The alarm's intent goes to
 * NotificationPublisher, which starts the service again without init; that run posts the due entry
 * and schedules the next one. fireNextAlarm replays one link of this chain by hand. Nothing is
 * posted while NeActivity is resumed, and malformed JSON is logged and ends scheduling.
 */
package com.telbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
	/**
	 * T2 is T1 plus 3,600,000 ms, one hour later, so the entries fire in list order.
	 */
	private static final long T1 = 4102444800000L, T2 = T1 + 3600000L;
	/**
	 * Per the assertions, each entry's type becomes the notification text and its header becomes
	 * the title.
	 */
	private static final String LIST = "[{\"type\":\"Energy is full\",\"header\":\"Come back\",\"time\":" + T1
			+ "},{\"type\":\"Bonus\",\"header\":\"Daily\",\"time\":" + T2 + "}]";
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
	private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	private void startService(Intent intent) {
		// create, then startCommand with flags 0 and start id 1, runs onStartCommand as the system
		// would.
		Robolectric.buildService(NotificationAlarmService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Pops the alarm rather than peeking, so a later peek sees the alarm scheduled after it.
	 */
	private ScheduledAlarm fireNextAlarm() {
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// Delivers the alarm's saved intent to a fresh publisher, as firing the alarm would.
		new NotificationPublisher().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationAlarmService.class.getName(), started.getComponent().getClassName());
		// Only the first start carries init; the publisher's restart must not.
		assertFalse(started.hasExtra("init"));
		startService(started);
		return alarm;
	}

	@Test
	public void chainPostsEachEntryAtItsTimeAndSchedulesTheNext() throws Exception {
		startService(new Intent().putExtra("init", true).putExtra("info", LIST));
		ScheduledAlarm first = fireNextAlarm();
		assertEquals(T1, first.triggerAtTime);
		assertEquals(NotificationPublisher.class.getName(),
				shadowOf(first.operation).getSavedIntent().getComponent().getClassName());

		// The first entry is expected under id 100; the second is checked as 101 below.
		Notification n = shadowOf(notifications).getNotification(100);
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher_foreground, n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		assertEquals(NeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The group summary uses id -100 and must carry FLAG_GROUP_SUMMARY.
		Notification summary = shadowOf(notifications).getNotification(-100);
		assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);

		// Peeks rather than pops, leaving the second entry's alarm in place.
		assertEquals(T2, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void entryIsNotPostedWhileGameIsInForegroundButChainGoesOn() {
		// A resumed NeActivity suppresses posting, yet the next alarm is still scheduled.
		ActivityController<NeActivity> game = Robolectric.buildActivity(NeActivity.class).setup();
		startService(new Intent().putExtra("init", true).putExtra("info", LIST));
		fireNextAlarm();
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(T2, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

		// After pause the game is no longer in front, so the second entry is posted.
		game.pause();
		fireNextAlarm();
		assertEquals("Daily", shadowOf(notifications).getNotification(101).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Null after the last entry: the chain stops when the list runs out.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		game.stop().destroy();
	}

	@Test
	public void malformedListOrEntryIsLoggedAndEndsTheChain() {
		// Two cases: a string that is not JSON, and a list whose entry lacks header; each must end
		// the chain and log a JSONException.
		for (String info : new String[] {"not a list", "[{\"type\":\"no header\",\"time\":1}]"}) {
			// Cleared so a log line from the first case cannot satisfy the check in the second.
			ShadowLog.clear();
			startService(new Intent().putExtra("init", true).putExtra("info", info));
			assertNull(shadowOf(alarms).peekNextScheduledAlarm());
			assertTrue(ShadowLog.getLogsForTag("NotificationAlarmServ").stream()
					.anyMatch(l -> l.msg.startsWith("callNextNotifications ERROR:org.json.JSONException")));
		}
	}
}
