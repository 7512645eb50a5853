package com.telbelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The alarm's receiver: hands the entry it carries (type, header, index, info) to
 * NotificationAlarmService, which posts it and schedules the next one.
 */
public class NotificationPublisher extends BroadcastReceiver {
	private static final String TAG = "NotificationPublisher";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive index = " + intent.getIntExtra("index", 0));

		Intent service = new Intent(context, NotificationAlarmService.class);
		service.putExtras(intent);
		context.startService(service);
	}
}
