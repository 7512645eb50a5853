package com.telbelor;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import compat.NotificationChannelHelper;
import channels.NotificationChannelRegistry;

import z.s_2;

/**
 * Posts one notification per start and schedules the next entry of a JSON list through a
 * NotificationPublisher broadcast, so the list is sent one entry at a time.
 */
public class NotificationAlarmService extends Service {

    final String TAG = "NotificationAlarmServ";

    /**
     * This id must match the channel created in createNotificationChannel. On API 26+ a
     * notification posted to an unknown channel is not shown.
     */
    public static String CHANNEL_ID = "NotificationsEG";

    NotificationManager notificationManager;

    NotificationAlarmService nas;

    /**
     * Every notification and the summary share this key so the system bundles them together.
     */
    String GROUP_KEY_ENERGY = "com.elephantgames.gt24asob.hidden.objects.googf2p.group_energy";

    @Override
    public void onCreate() {
        super.onCreate();

        nas = this;

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        createNotificationChannel();

        Log.d(TAG,"NotificationAlarmService onCreate");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG,"NotificationAlarmService onDestroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // An "init" start begins the chain: index -1 makes callNextNotifications schedule entry 0.
        if(intent != null && intent.getBooleanExtra("init", false))
        {
            Log.d(TAG,"NotificationAlarmService onStartCommand init:true");
            callNextNotifications(intent.getStringExtra("info"), -1);
        }
        else {

            Log.d(TAG,"NotificationAlarmService onStartCommand init:false");
            // The intent is null when the system restarts the service after killing it. In that
            // case nothing is posted or scheduled.
            if(intent != null) {

                sendNotification(intent);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressLint("MissingPermission")
    private void sendNotification(Intent intent) {
        Intent _intentAct = new Intent(getApplicationContext(), NeActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent
        // that opens NeActivity. FLAG_IMMUTABLE is required when targeting API 31+.
        PendingIntent pi =PendingIntent.getActivity(this, 0, _intentAct, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String title = "title text";

        if(intent.getStringExtra("header") != null)
            title = intent.getStringExtra("header");

        // s_2 is the notification builder; e/f hold the content title and text, g the content intent
        s_2 builder = new s_2(this, CHANNEL_ID);
        builder.e = s_2.b(title);
        builder.f = s_2.b(intent.getStringExtra("type") == null ? "body text" : intent.getStringExtra("type"));
        builder.c(true);
        builder.g = pi;
        builder.k = 0;
        builder.e(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.w.icon = R.drawable.ic_launcher_foreground;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_icon_large);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.d(getBitmap(R.drawable.ic_notify_icon_large));
        }

        // n: group key, o: group summary flag
        builder.n = GROUP_KEY_ENERGY;

        String appName;
        Resources res = getResources();
        // getIdentifier returns 0 if app_name is missing, and getString(0) then throws
        // Resources.NotFoundException.
        int strId = res.getIdentifier("app_name", "string", getBaseContext().getPackageName());
        appName = res.getString(strId);

        // This is the group summary. Its fixed id -100 means each post replaces the summary
        // instead of adding another.
        s_2 summaryBuilder = new s_2(this, CHANNEL_ID);
        summaryBuilder.i = s_2.b(appName);
        summaryBuilder.w.icon = R.drawable.ic_launcher_foreground;
        summaryBuilder.n = GROUP_KEY_ENERGY;
        summaryBuilder.o = true;



        Log.d(TAG,"NeNotification info:" + ((intent.getStringExtra("header") == null) ? "title text" : intent.getStringExtra("header"))+" NeActivityActive:" + (isNeActivityRunning() ? "true" : "false"));


        // Nothing is posted while NeActivity is in the foreground, but the chain still advances
        // below.
        if(!isNeActivityRunning()) {
            // notificationId is a unique int for each notification that you must define
            notificationManager.notify(100 + intent.getIntExtra("index", 0), builder.a());
            notificationManager.notify(-100, summaryBuilder.a());
        }

        // The whole JSON list travels in every intent, so the service keeps no scheduling state of
        // its own.
        callNextNotifications(intent.getStringExtra("info"), intent.getIntExtra("index", 0));

    }

    private void callNextNotifications(String info, int index)
    {
        try {
            // Index -1 schedules entry 0 and index 2 schedules entry 3. Once the next index
            // reaches the list length, the chain stops.
            int currentIndexForSend = index + 1;

            JSONArray jsonArrayNotification = new JSONArray(info);

            if(currentIndexForSend < jsonArrayNotification.length()) {

                {

                    Log.d(TAG, "callNextNotifications currentIndexForSend:" + currentIndexForSend);

                    Intent intent = new Intent(getApplicationContext(), NotificationPublisher.class);

                    // Each entry needs string "type" and "header" and numeric "time". A missing
                    // key or malformed JSON throws JSONException, which is logged and ends the
                    // chain.
                    JSONObject jsonNotification = jsonArrayNotification.getJSONObject(currentIndexForSend);

                    intent.putExtra("type", jsonNotification.getString("type"));
                    intent.putExtra("header", jsonNotification.getString("header"));
                    intent.putExtra("index", currentIndexForSend);
                    intent.putExtra("info", info);

                    jsonNotification.getLong("time");
                    long time = jsonNotification.getLong("time");

                    // "time" is epoch milliseconds: the alarm fires then. It is also formatted for the log.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

                    String dateString = formatter.format(time);

                    Log.d(TAG, "NeNotification currentIndexForSend:" + currentIndexForSend + " type:" + jsonNotification.getString("type") + " time:" + dateString);

                    // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending alarm.
                    // Scheduling the next entry replaces any earlier one's extras.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager) (getApplicationContext().getSystemService(Context.ALARM_SERVICE));

                    // On API 31+ an exact alarm needs the exact-alarm permission. Without it, or
                    // if the call still throws SecurityException, an inexact alarm that may fire
                    // late is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (alarmManager.canScheduleExactAlarms()) {
                            try {
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            } catch (SecurityException ex) {

                                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                            }
                        } else alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                    } else {
                        // setExactAndAllowWhileIdle exists from API 23 and setExact from API 19;
                        // earlier versions only have set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        else
                            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                    }

                }
            }
        }catch(JSONException ex){
            Log.d(TAG, "callNextNotifications ERROR:" + ex.toString());
        }
    }

    /**
     * Creating a channel again with the same id does not reset its settings, so running this on
     * every onCreate has no side effects.
     */
    private void createNotificationChannel() {
        // Create the notification channel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.notification_channel_name);

            String description = getString(R.string.notification_channel_description);

            NotificationChannelHelper.prepare();

            NotificationChannel channel = NotificationChannelHelper.createChannel(CHANNEL_ID, name);
            channel.setDescription(description);

            NotificationChannelRegistry.register(channel);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Draws the drawable into an ARGB bitmap at its intrinsic size, which also works for vector
     * drawables that BitmapFactory cannot decode. A drawable with no intrinsic size (-1) makes
     * createBitmap throw IllegalArgumentException.
     */
    private Bitmap getBitmap(int resTransparentIcon){
        Drawable drawable = this.getResources().getDrawable(resTransparentIcon);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns true only when an NeActivity instance exists and NeActivity.isPaused is false.
     */
    private boolean isNeActivityRunning()
    {

        if(NeActivity.getInstance() == null)
            return false;

        if(!NeActivity.isPaused)
            return true;

        return false;
    }
}
