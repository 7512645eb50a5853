/*
 * Keeps one process-wide push client that connects Firebase messaging to the analytics event
 * router. A companion getInstance builds that single instance and runs setup, which checks Play
 * services, restores the saved allowed state, and either reuses a stored token or fetches one and
 * reports it. Received and opened pushes are reported at once when analytics is initialised and
 * are otherwise queued with saveTokensToSending. sendPendingTokens drains that queue and is called
 * from setIntent and startPushService. While no listener is set, the last received and opened push
 * are saved so that setPushListener can replay them.
 */
package com.eltenix.push.internal.logic

import I1.i_2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.analytics.internal.bridge.EventsRouter.isInit
import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.utils.PushBase.clearTokensToSending
import com.eltenix.push.internal.utils.PushBase.loadFirebaseToken
import com.eltenix.push.internal.utils.PushBase.loadLastPushOpen
import com.eltenix.push.internal.utils.PushBase.loadLastPushReceived
import com.eltenix.push.internal.utils.PushBase.loadNotificationsState
import com.eltenix.push.internal.utils.PushBase.loadTokensToSending
import com.eltenix.push.internal.utils.PushBase.loadUsedToken
import com.eltenix.push.internal.utils.PushBase.saveLastPushOpen
import com.eltenix.push.internal.utils.PushBase.saveLastPushReceived
import com.eltenix.push.internal.utils.PushBase.saveNotificationsState
import com.eltenix.push.internal.utils.PushBase.saveTokensToSending
import com.eltenix.push.internal.utils.PushBase.saveUsedToken
import com.eltenix.push.internal.utils.PushConverter
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.RemoteMessage

import java.util.HashMap

internal class PushClient(var context: Context) {
    /**
     * Null until setup either finds a stored token or a fetch completes; startPushService,
     * pushIsAllowed and setPushListener do nothing with it while it is null.
     */
    var devicePushToken: String? = null
    /**
     * The default true is replaced by the saved state during setup, and afterwards only
     * pushIsAllowed changes it.
     */
    var pushState: Boolean = true
        private set
    private var pushListener: DTDPushListener? = null

    /**
     * Returns the first action whose id equals buttonId; a null buttonId, such as a tap on the
     * notification body, or an id with no match gives null.
     */
    private fun findActionButton(message: DTDPushMessage, buttonId: String?): DTDActionButton? {
        if (buttonId == null) {
            return null
        }
        for (customButton in message.actions) {
            if (customButton.id == buttonId) {
                return customButton
            }
        }
        return null
    }

    fun displayPushNotification(context: Context, remoteMessage: RemoteMessage) {
        displayPushNotification(context, remoteMessage.data)
    }

    /**
     * A missing analytics initialisation is only logged as an error and setup still goes on. Only
     * a freshly fetched token is sent here, together with the pushState current when the fetch
     * completes.
     */
    private fun setupPushService() {
        if(!EventsRouter.isInit()) {
            EventsRouter.sendLog(DTDLogLevel.Error, "Do not use DTDMessaging module before initialize DTDAnalytics!")
        }
        if (PushUtils.checkPlayServices(context, pushListener)) {
            pushState = loadNotificationsState(context)
            val token = loadFirebaseToken(context)
            // A stored token is adopted but not sent from here; startPushService or a change
            // through pushIsAllowed sends it.
            if (token.isNotEmpty()) {
                devicePushToken = token
            } else {
                fetchToken { result ->
                    devicePushToken = result
                    sendPushToken(result, pushState)
                }
            }
        } else {
            EventsRouter.sendLog(DTDLogLevel.Debug, "Play services not exist.")
        }
    }

    fun displayPushNotification(context: Context, messageData: Map<String, String?>) {
        // Only data carrying the "_k" key becomes a notification, and any other message is
        // ignored. The maker gets the application context rather than the caller's.
        if (messageData["_k"] != null) {
            NotificationMaker(context.applicationContext, messageData).execute()
        }
    }

    private fun processPushOpened(context: Context, message: DTDPushMessage, buttonId: String?) {
        val messageId = message.systemId
        val actionButton = findActionButton(message, buttonId)
        // A non-API message whose id already has a used-token record is skipped, so opening the
        // same push twice reports it once; API-sourced messages are reported every time.
        if (loadUsedToken(context, messageId.toString()) != null && !message.isApiSource) {
            EventsRouter.sendLog(DTDLogLevel.Info, "You have already clicked on this push. Skipped...")
            return
        }
        // The listener is called here only for a message that is not yet marked performed and not
        // hidden, and perform() follows the call; onPushClicked may already have notified the
        // listener.
        if (!message.isPerformed) {
            if (pushListener != null) {
                if (!message.isHidden) {
                    pushListener?.onPushNotificationOpened(message, actionButton)
                    message.perform()
                }
            }
        }
        if (!message.isHidden) {
            ActionExecutor(context).executeAction(message, actionButton)
        }
        // The open is reported with the current time and then recorded as used, which lets the
        // check above skip repeats.
        EventsRouter.sendPushOpened(System.currentTimeMillis(), message.systemId, buttonId)
        saveUsedToken(context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, messageId, message.isApiSource, message.isPerformed, message.isHidden, buttonId)
    }

    private fun fetchToken(onToken: (String) -> Unit) {
        val tokenFetch = PushUtils.getToken(this.context)

        // A successful result goes to onToken. A failure reaches the listener through the failure
        // listener, and a cancelled task through handleTokenResult.
        tokenFetch.addOnCompleteListener { handleTokenResult(this, onToken, it) }
        tokenFetch.addOnFailureListener { notifyRegistrationFailed(this, it) }
    }

    private fun sendPushToken(token: String, isAllowed: Boolean) {
        EventsRouter.sendPushToken(token, isAllowed)
    }

    /**
     * Each queued entry is read as a String holding type, timestamp and message id. Open entries
     * are resent with their queued timestamp and recorded as used; received entries are only
     * resent; entries of any other type are passed over.
     */
    private fun sendPendingTokens() {
        val pendingEntries = loadTokensToSending(this.context)
        for (i in 0 until pendingEntries.length()) {
            val entry = pendingEntries[i] as String

            val pushType = PushConverter.getByKey<Any?>(PushConverter.Keys.PushType, entry)
            val timestamp = PushConverter.getByKey<Long>(PushConverter.Keys.Timestamp, entry)
            val messageId = PushConverter.getByKey<Int>(PushConverter.Keys.PushId, entry)

            if (pushType == PushConverter.PushType.PushOpened.name) {
                if(EventsRouter.isInit()) {
                    val actionId = PushConverter.getByKey<String?>(PushConverter.Keys.ButtonId, entry)
                    val isApiSource = PushConverter.getByKey<Boolean>(PushConverter.Keys.IsApiSource, entry)
                    val isPerformed = PushConverter.getByKey<Boolean>(PushConverter.Keys.IsPerformed, entry)
                    val isHidden = PushConverter.getByKey<Boolean>(PushConverter.Keys.IsHidden, entry)
                    EventsRouter.sendPushOpened(timestamp, messageId, actionId)
                    saveUsedToken(this.context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, messageId, isApiSource, isPerformed, isHidden, actionId)
                }
            } else if (pushType == PushConverter.PushType.PushReceived.name) {
                if(EventsRouter.isInit()) {
                    EventsRouter.sendPushReceived(timestamp, messageId)
                }
            }
        }
        // Until analytics is initialised nothing above is sent, so the queue is kept for a later call.
        if(EventsRouter.isInit()) {
            clearTokensToSending(this.context)
        }
    }

    /**
     * The Firebase options are built from the four ids; when they cannot be built, setup does not
     * run, and the failure goes to a listener if one is set and to the debug log.
     */
    fun initPushClient(senderId: String, projectId: String, mobilesdkIdApp: String, currentKey: String) {
        val firebaseOptions = FirebaseOptionsLoader.loadOptions(senderId, projectId, mobilesdkIdApp, currentKey)
        if (firebaseOptions != null) {
            i_2.i(context, firebaseOptions)
            setupPushService()
        } else {
            pushListener?.onPushServiceRegistrationFailed("FirebaseOptions is not correct. Push notification can't work.")
            EventsRouter.sendLog(DTDLogLevel.Debug, "FirebaseOptions is not correct. Push notification can't work.")
        }
    }

    /**
     * A set listener is told of the open here before processing, even for hidden messages; without
     * analytics the open is queued with the click time so that a later flush reports when it
     * happened.
     */
    fun onPushClicked(message: DTDPushMessage, buttonId: String?) {
        val actionButton = findActionButton(message, buttonId)
        pushListener?.let {
            it.onPushNotificationOpened(message, actionButton)
            message.perform()
        }
        if(isInit()) {
            processPushOpened(context, message, buttonId)
        } else {
            saveTokensToSending(this.context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, message.systemId, message.isApiSource, message.isPerformed, message.isHidden, buttonId)
        }

        // Only without a listener is the open saved, for setPushListener to replay.
        pushListener ?: run {
            saveLastPushOpen(message.getAllPushData(), buttonId, this.context)
        }
    }

    /**
     * Reports or queues a receipt; the queued entry stores the message's action string in the slot
     * that opens use for the button id.
     */
    fun onPushReceived(message: DTDPushMessage) {
        pushListener?.onPushNotificationReceived(message.data)
        if(isInit()) {
            EventsRouter.sendPushReceived(System.currentTimeMillis(), message.systemId)
        } else {
            saveTokensToSending(this.context, System.currentTimeMillis(), PushConverter.PushType.PushReceived,
                message.systemId, message.isApiSource, message.isPerformed, message.isHidden, message.getActionString())
        }

        pushListener ?: saveLastPushReceived(message.getAllPushData(), this.context)
    }

    /**
     * Does nothing when the state is unchanged. Otherwise the new state is saved and a known token
     * is resent with it; the success callback fires only when pushes become allowed.
     */
    fun pushIsAllowed(isAllowed: Boolean) {
        if(pushState != isAllowed) {
            pushState = isAllowed
            saveNotificationsState(context, pushState)
            devicePushToken?.let {
                EventsRouter.sendPushToken(it, pushState)
                if (pushState) {
                    pushListener?.onPushServiceRegistrationSuccessful(it)
                }
            }
        }
    }

    /**
     * Reads the message map and button id from the intent extras, processes or queues the open,
     * and then flushes the queue. An intent without the message extra fails the cast and is only
     * logged.
     */
    fun setIntent(intent: Intent) {
        try {
            val message = DTDPushMessage(intent.getSerializableExtra(MESSAGE_BUNDLE) as HashMap<String, String?>)
            val buttonId = intent.getStringExtra(BUTTON_ID_BUNDLE)
            // Removing the extras keeps the same intent from being counted again if it is handed
            // in a second time.
            intent.removeExtra(MESSAGE_BUNDLE)
            intent.removeExtra(BUTTON_ID_BUNDLE)
            if (isInit()) {
                processPushOpened(context, message, buttonId)
            } else {
                saveTokensToSending(context, System.currentTimeMillis(), PushConverter.PushType.PushOpened, message.systemId, message.isApiSource, message.isPerformed, message.isHidden, buttonId)
            }
            sendPendingTokens()

        } catch (e: Exception) {
            Log.e(ElteNixTag, e.toString())
        }
    }

    fun setPushListener(pushListener: DTDPushListener) {
        this.pushListener = pushListener
        // Nothing is replayed until a token exists. An empty token skips the success callback, but
        // the saved received and opened pushes are still replayed.
        devicePushToken?.let {
            if (it.isNotEmpty())
                this.pushListener?.onPushServiceRegistrationSuccessful(it)
            val lastPushRec = loadLastPushReceived(this.context)
            val lastOpen = loadLastPushOpen(this.context)
            if (lastPushRec.message.isNotEmpty()) {
                this.pushListener?.onPushNotificationReceived(lastPushRec.message)
            }
            if (lastOpen.message.isNotEmpty()) {
                val message = DTDPushMessage(HashMap(lastOpen.message))
                this.pushListener?.onPushNotificationOpened(message, findActionButton(message, lastOpen.actionId))
            }
        }
    }

    fun startPushService() {
        // Sends the known token with the current state and then reports whatever was queued before
        // analytics was ready.
        devicePushToken?.let { EventsRouter.sendPushToken(it, pushState) }
        sendPendingTokens()
    }

    companion object {
        const val ElteNixTag = "|ElteNix messaging|"

        /**
         * Holds only an application context; marked volatile so that the unlocked read in
         * getInstance sees a fully published value.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        var instance: PushClient? = null

        internal const val MESSAGE_BUNDLE = "com.eltenix.android.MESSAGE_BUNDLE"
        internal const val BUTTON_ID_BUNDLE = "com.eltenix.android.BUTTON_ID"

        /**
         * Double-checked creation: the lock is taken only while no instance exists, and setup runs
         * once on creation.
         */
        fun getInstance(context: Context): PushClient {
            if (instance == null) {
                synchronized(PushClient::class) {
                    if (instance == null) {
                        // Published only once set up, so the unlocked check never hands out a half-built client.
                        instance = PushClient(context.applicationContext).also { it.setupPushService() }
                    }
                }
            }
            return instance!!
        }

        /**
         * Always takes the lock; the ids are used only when no instance exists yet, so a later
         * call with different ids returns the existing client unchanged.
         */
        fun getInstance(context: Context, senderId: String, projectId: String, mobilesdkIdApp: String, currentKey: String): PushClient {
            synchronized(PushClient::class) {
                if (instance == null) {
                    instance = PushClient(context = context.applicationContext).also { it.initPushClient(senderId, projectId, mobilesdkIdApp, currentKey) }
                }
                return instance!!
            }
        }


        @JvmStatic
        private fun notifyRegistrationFailed(client: PushClient, exception: Exception) {
            val listener = client.pushListener
            if (listener != null) {
                listener.onPushServiceRegistrationFailed(exception.toString())
            }
        }

        @JvmStatic
        private fun handleTokenResult(client: PushClient, onToken: (String) -> Unit, task: Task<String>) {
            // A failed task never reaches the callback, so no token is stored or sent. The failure
            // listener tells the listener of a failure; only a cancelled task is told here.
            if (!task.isSuccessful) {
                EventsRouter.sendLog(DTDLogLevel.Warning, "Fetching FCM registration token failed.")
                val listener = client.pushListener
                if (listener != null && task.isCanceled) {
                    listener.onPushServiceRegistrationFailed(task.exception.toString())
                }
                return
            }
            // getResult is only called after the success check, since the Tasks API throws when
            // reading the result of an unsuccessful task.
            onToken.invoke(task.getResult())
        }
    }
}
