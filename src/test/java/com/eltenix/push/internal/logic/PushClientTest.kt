package com.eltenix.push.internal.logic

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import backend.BackendServer
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushListener
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.utils.PushBase
import com.telbelor.NeActivity
import com.telbelor.StartActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushClientTest {
    /**
     * Taken per test instance; Robolectric gives each test a fresh application, so installed
     * packages, notifications and started intents do not carry over.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private var backend: BackendServer? = null
    /**
     * Each listener callback is recorded as a short tag, so a whole sequence, including replays to
     * a newly set listener, can be compared in one assertEquals.
     */
    private val heard = ArrayList<String>()
    private val listener = object : DTDPushListener {
        override fun onPushNotificationOpened(message: DTDPushMessage, button: DTDActionButton?) {
            heard.add("opened:${message.systemId}:${button?.id}")
        }
        override fun onPushNotificationReceived(data: Map<String, String?>) {
            heard.add("received:${data["_k"]}")
        }
        override fun onPushServiceRegistrationSuccessful(token: String) {
            heard.add("token:$token")
        }
        override fun onPushServiceRegistrationFailed(error: String) {
            heard.add("failed:$error")
        }
    }

    @Before
    fun reset() {
        // Analytics and the push client are process-wide; each test starts without them.
        DTDAnalytics.servicesFactory = null
        DTDAnalytics.eventController = null
        PushClient.instance = null
    }

    @After
    fun stop() {
        backend?.stop()
    }

    private fun installPlayServices() {
        // Registering the Play services package lets setup proceed; without it, setup stops with a
        // log line and no token.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
    }

    /** Starts the backend stand-in and points the SDK at it. */
    private fun serve() {
        val server = BackendServer.start(0, "[]")
        backend = server
        // Replaces the metadata, so it must run before anything reads the backend URL.
        app.applicationInfo.metaData = Bundle().apply { putString("com.eltenix.analytics.BACKEND_URL", server.baseUrl()) }
    }

    private fun startAnalytics() {
        serve()
        // Initialises analytics directly, without the game screen, against the backend just
        // served.
        DTDAnalytics.initialize("push-test", app)
    }

    private fun client(apiKey: String = "AIzaKey"): PushClient {
        // The same client instance comes back until a test nulls PushClient.instance, which is how
        // a test gets a client built with other options.
        val client = PushClient.getInstance(app, "1234", "proj", "1:1234:android:ab12", apiKey)
        // Idling the main looper runs the posted setup, so a token is available once this returns.
        shadowOf(Looper.getMainLooper()).idle()
        return client
    }

    /** The parameters of every event of [type] the backend got, waiting up to 5 s for [count] of them. */
    private fun backendEvents(type: String, count: Int): List<JSONObject> {
        // Polls every 50 ms. At the deadline it returns whatever it found, even if too few, so the
        // caller's size or single() check reports the shortfall.
        val deadline = System.currentTimeMillis() + 5000
        while (true) {
            val found = backend!!.reports().flatMap { body ->
                val events = JSONObject(body).getJSONArray("events")
                (0 until events.length()).map { events.getJSONObject(it) }
            }.filter { it.getString("type") == type }.map { it.getJSONObject("parameters") }
            if (found.size >= count || System.currentTimeMillis() > deadline) return found
            Thread.sleep(50)
        }
    }

    /**
     * Builds an SDK payload: _k carries the numeric push id, and buttons is a JSON array holding
     * one button b1 whose action is a URL. The extra pairs come last, so they override any keys
     * already set.
     */
    private fun payload(id: Int, vararg extra: Pair<String, String>) = hashMapOf<String, String?>(
        "_k" to id.toString(), "title" to "Title $id", "text" to "Text $id",
        "buttons" to """[{"id":"b1","text":"Visit","action":"https://example.org/b1"}]""", *extra
    )

    /**
     * Matches a substring of any captured log message, whatever its tag.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { it.msg.contains(text) }

    /** The app's start, as the launcher or a tapped notification runs it, up to the game screen. */
    private fun launch(intent: Intent): Pair<ActivityController<StartActivity>, ActivityController<NeActivity>> {
        // setup() runs the start activity through resume. The game screen's intent is then picked
        // from the started intents, skipping the others, and built. first() throws if it was never
        // started.
        val start = Robolectric.buildActivity(StartActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val next = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == NeActivity::class.java.name }
        val game = Robolectric.buildActivity(NeActivity::class.java, next).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return Pair(start, game)
    }

    /** Delivers a message as Play services does, by starting the app's messaging service. */
    private fun deliver(data: Map<String, String?>) {
        // The action and package resolve to whichever service the manifest registers for
        // messaging. Each data pair becomes a string extra, and startCommand runs the service with
        // that intent.
        val message = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        data.forEach { (key, value) -> message.putExtra(key, value) }
        val service = app.packageManager.resolveService(message, 0)!!.serviceInfo.name
        Robolectric.buildService(Class.forName(service).asSubclass(Service::class.java), message).create().startCommand(0, 1)
    }

    /**
     * Drains every intent started so far and keeps their data URIs, so a second call sees only
     * later starts.
     */
    private fun startedUrls() = generateSequence { shadowOf(app).nextStartedActivity }.mapNotNull { it.dataString }.toList()

    @Test
    fun pushesDeliveredToTheAppAreShownAndOpenedOnceFromItsStart() {
        installPlayServices()
        serve()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the game closed: one SDK push and one other message arrive, the push is tapped.
        deliver(payload(30, "action" to "https://example.org/30"))
        // A message without _k posts no notification, so only push 30 is shown.
        deliver(hashMapOf("title" to "Not ours", "text" to "No _k"))
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, manager.allNotifications.size)
        // Launching with the saved content intent of notification 30 stands for tapping it; the
        // notification id is the push id.
        val (start, _) = launch(Intent(shadowOf(manager.getNotification(30).contentIntent).savedIntent))
        // The reported token matches the client's own token, so the launch both registered it and
        // sent it.
        assertEquals(PushClient.instance!!.devicePushToken, backendEvents("pushToken", 1).single().getString("token"))
        assertEquals(listOf("https://example.org/30"), startedUrls())

        // With the game running: a push arrives and is tapped twice.
        deliver(payload(31, "action" to "https://example.org/31"))
        val tap = shadowOf(manager.getNotification(31).contentIntent).savedIntent
        // The same tap is delivered twice to the running start activity, yet the URL opens once.
        start.newIntent(Intent(tap))
        start.newIntent(Intent(tap))
        assertEquals(listOf("https://example.org/31"), startedUrls())
        // Received and opened events reach the backend in push order for both the closed and the
        // running game.
        assertEquals(listOf(30, 31), backendEvents("pushReceived", 2).map { it.getInt("pushId") })
        assertEquals(listOf(30, 31), backendEvents("pushOpened", 2).map { it.getInt("pushId") })
    }

    @Test
    fun registersTokenAndReportsIt() {
        installPlayServices()
        startAnalytics()
        val token = client().devicePushToken!!
        // The second client() returns the same instance. Setting the listener replays the token to
        // it exactly once.
        client().setPushListener(listener)
        assertEquals(listOf("token:$token"), heard)
        val sent = backendEvents("pushToken", 1)
        assertEquals(token, sent[0].getString("token"))
        // Opt-in is true when nothing has been chosen.
        assertTrue(sent[0].getBoolean("isAllowed"))
    }

    @Test
    fun setupStopsWithoutPlayServicesOrValidOptions() {
        // Without Play services no token is fetched.
        assertNull(client().devicePushToken)
        assertTrue(logged("Play services not exist."))

        installPlayServices()
        // Reset so that getInstance builds a new client; a blank API key fails option validation.
        PushClient.instance = null
        assertNull(client(apiKey = " ").devicePushToken)
        assertTrue(logged("FirebaseOptions is not correct"))
    }

    @Test
    fun postsNotificationsOnlyForSdkPayloads() {
        installPlayServices()
        val client = client()
        // Only the payload with _k is posted, and its notification id 7 comes from _k.
        client.displayPushNotification(app, payload(7))
        client.displayPushNotification(app, hashMapOf("title" to "Not ours"))

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(1, manager.allNotifications.size)
        val notification = manager.getNotification(7)
        assertEquals("Title 7", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Text 7", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("Visit", notification.actions.single().title.toString())
        // The body intent carries the whole message map and no button id. The action button's
        // intent carries its own id.
        val body = shadowOf(notification.contentIntent).savedIntent
        assertEquals("7", (body.getSerializableExtra(PushClient.MESSAGE_BUNDLE) as Map<*, *>)["_k"])
        assertNull(body.getStringExtra(PushClient.BUTTON_ID_BUNDLE))
        val button = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals("b1", button.getStringExtra(PushClient.BUTTON_ID_BUNDLE))
    }

    @Test
    fun pushEventsWaitForAnalyticsThenAreSent() {
        installPlayServices()
        val client = client()
        client.setPushListener(listener)
        // With analytics not yet initialised the listener still hears the token, received 8 and
        // opened 9 right away, but the setIntent open of 13 is not passed to it.
        client.onPushReceived(DTDPushMessage(payload(8)))
        client.onPushClicked(DTDPushMessage(payload(9)), null)
        client.setIntent(Intent().putExtra(PushClient.MESSAGE_BUNDLE, payload(13)))
        assertEquals(listOf("token:${client.devicePushToken}", "received:8", "opened:9:null"), heard)
        // Three entries wait in local storage while analytics is missing.
        assertEquals(3, PushBase.loadTokensToSending(app).length())

        startAnalytics()
        // Once analytics is initialised, startPushService sends the stored events and empties the
        // storage.
        client.startPushService()
        assertEquals(8, backendEvents("pushReceived", 1).single().getInt("pushId"))
        val opened = backendEvents("pushOpened", 2)
        assertEquals(listOf(9, 13), opened.map { it.getInt("pushId") })
        assertTrue(opened[0].isNull("buttonId"))
        assertEquals(0, PushBase.loadTokensToSending(app).length())
    }

    @Test
    fun tapRunsActionOnceAndReportsOpen() {
        installPlayServices()
        startAnalytics()
        val client = client()
        client.setPushListener(listener)
        heard.clear()
        client.displayPushNotification(app, payload(10))
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The same action intent is delivered twice: the listener hears one open, one URL starts,
        // and the repeat is logged as already clicked.
        val tap = shadowOf(manager.getNotification(10).actions[0].actionIntent).savedIntent
        client.setIntent(Intent(tap))
        client.setIntent(Intent(tap))
        assertEquals(listOf("received:10", "opened:10:b1"), heard)
        assertEquals("https://example.org/b1", shadowOf(app).nextStartedActivity.dataString)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(logged("already clicked"))
        assertEquals("b1", backendEvents("pushOpened", 1).single().getString("buttonId"))

        // A body tap without an action opens the app; a hidden push gets neither listener nor action.
        client.onPushClicked(DTDPushMessage(hashMapOf("_k" to "11")), null)
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component,
            shadowOf(app).nextStartedActivity.component)
        // With hidden set to "true", nothing starts and the listener is not told. The open is
        // still reported, so the count reaches three: 10 once, 11 and 12.
        client.setIntent(Intent().putExtra(PushClient.MESSAGE_BUNDLE, payload(12, "hidden" to "true")))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("received:10", "opened:10:b1", "opened:11:null"), heard)
        assertEquals(3, backendEvents("pushOpened", 3).size)
    }

    @Test
    fun optInIsPersistedAndListenerGetsReplay() {
        installPlayServices()
        startAnalytics()
        val client = client()
        val token = client.devicePushToken!!
        client.onPushReceived(DTDPushMessage(payload(20)))
        client.onPushClicked(DTDPushMessage(payload(21)), "b1")
        client.pushIsAllowed(false)
        // Opting out is saved, and a client built afresh reads it back as pushState false.
        assertEquals(false, PushBase.loadNotificationsState(app))
        PushClient.instance = null
        val restored = client()
        assertEquals(false, restored.pushState)
        restored.pushIsAllowed(true)
        // Sent at the first fetch, on opting out, with the restored choice, and on opting in.
        val sent = backendEvents("pushToken", 4)
        assertEquals(listOf(true, false, false, true), sent.map { it.getBoolean("isAllowed") })

        restored.setPushListener(listener)
        // The new instance's listener gets the token and the messages from before the reset,
        // replayed in order.
        assertEquals(listOf("token:$token", "received:20", "opened:21:b1"), heard)
    }
}
