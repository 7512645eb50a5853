package com.eltenix.push.internal.logic

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.eltenix.push.external.DTDPushMessage

import java.util.HashMap

/**
 * Posts the notification of an SDK push, one action per button. A tap opens the app with the payload
 * in [PushClient.MESSAGE_BUNDLE] and the tapped button's id in [PushClient.BUTTON_ID_BUNDLE] (absent for
 * the body), which PushClient.setIntent reads. The push is then recorded as received.
 */
internal class NotificationMaker(private val context: Context, private val messageData: Map<String, String?>) {
    fun execute() {
        val message = DTDPushMessage(HashMap(messageData))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(context)
        }
        builder.setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(messageData["title"])
            .setContentText(messageData["text"])
            .setAutoCancel(true)
            .setContentIntent(tapIntent(message, null))
        for (button in message.actions) {
            @Suppress("DEPRECATION")
            builder.addAction(Notification.Action.Builder(0, button.text, tapIntent(message, button.id)).build())
        }
        manager.notify(message.systemId, builder.build())
        PushClient.instance?.onPushReceived(message)
    }

    private fun tapIntent(message: DTDPushMessage, buttonId: String?): PendingIntent {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        intent.putExtra(PushClient.MESSAGE_BUNDLE, HashMap(message.getAllPushData()))
        if (buttonId != null) {
            intent.putExtra(PushClient.BUTTON_ID_BUNDLE, buttonId)
        }
        // One request code per message and button, so the intents don't replace each other's extras.
        val requestCode = (message.systemId.toString() + "/" + buttonId).hashCode()
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        const val CHANNEL_ID = "eltenix_push"
        private const val CHANNEL_NAME = "Notifications"
    }
}
