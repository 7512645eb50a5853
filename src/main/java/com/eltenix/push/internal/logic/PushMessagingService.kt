package com.eltenix.push.internal.logic

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * The SDK's messaging service, started with each message that arrives; an SDK push becomes a
 * notification.
 */
class PushMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        PushClient.getInstance(this).displayPushNotification(this, message)
    }
}
