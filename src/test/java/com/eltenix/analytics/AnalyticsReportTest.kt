package com.eltenix.analytics

import android.os.Bundle
import backend.BackendServer
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.push.internal.logic.PushClient
import com.telbelor.NeActivity
import com.telbelor.PurchaseController
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AnalyticsReportTest {
    /**
     * Set only when game() starts a backend; it stays null otherwise, so stopBackend() has nothing
     * to stop.
     */
    private var backend: BackendServer? = null

    // The SDK keeps its core and push client statically and has no shutdown call, so each test starts
    // uninitialised.
    @Before
    fun uninitialised() {
        DTDAnalytics.servicesFactory = null
        DTDAnalytics.eventController = null
        PushClient.instance = null
    }

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /** Starts the game screen, with the SDK pointed at a fresh backend unless [withBackend] is false. */
    private fun game(withBackend: Boolean = true): NeActivity {
        val meta = Bundle()
        if (withBackend) {
            // The URL comes from the started server itself, so the metadata always matches the
            // address it bound.
            backend = BackendServer.start(0, "[]")
            meta.putString("com.eltenix.analytics.BACKEND_URL", backend!!.baseUrl())
        }
        // The metadata bundle is replaced, not merged, so with withBackend false no URL is present
        // at all. It must be set before the activity is created, since creation is what
        // initialises the SDK.
        RuntimeEnvironment.getApplication().applicationInfo.metaData = meta
        // Only create() runs, so the activity is never started or resumed.
        return Robolectric.buildActivity(NeActivity::class.java).create().get()
    }

    private fun drain() {
        // A latch of one counts the queued job. Its completion is taken to mean every event logged
        // before drain() has been processed. The await fails the test after ten seconds rather
        // than hanging.
        val done = CountDownLatch(1)
        QueueManager.runIncoming { done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    /** Every event the backend received so far, in order. */
    private fun sent(): List<JSONObject> {
        drain()
        // Each stored report is parsed as a JSON object, and its events array is flattened. Report
        // order and event order are both kept, so callers can destructure the result by position.
        return backend!!.reports().flatMap { report ->
            val events = JSONObject(report).getJSONArray("events")
            (0 until events.length()).map { events.getJSONObject(it) }
        }
    }

    private fun JSONObject.params() = getJSONObject("parameters")

    /**
     * Sends a custom event with no parameters. It serves as a named marker that shows which events
     * got through.
     */
    private fun marker(name: String) = DTDAnalytics.customEvent(name, DTDCustomEventParameters())

    @Test
    fun logEventsSendsCustomEventsAndTheStandardOnes() {
        val tools = game().externalTools
        // Mixed value types: the boolean comes back as the string "true", the numbers keep their
        // types, and the caller's user_id replaces the common one.
        tools.logEvents("Tap", """{"flag":true,"count":7,"ratio":1.5,"user_id":"override"}""", false)
        // Truncated JSON, sent with the third argument true. The event is still sent, but it
        // carries only the common parameters.
        tools.logEvents("Tap", """{"count":7,""", true)
        tools.logEvents("LevelUp", """{"level":3}""", false)
        tools.logEvents("StartProgressionEvent", """{"current_progress":"loc1"}""", false)
        // The time "12.6" is expected back as duration 13, with a spent map holding Coins 0 and
        // successfulCompletion true.
        tools.logEvents("FinishProgressionEvent", """{"current_progress":"loc1","time":"12.6"}""", false)

        // List destructuring takes the first five events in order. Any extra events go unchecked,
        // and fewer than five would throw.
        val (custom, broken, level, start, finish) = sent()
        assertEquals("customEvent/Tap", custom.getString("type") + "/" + custom.getString("name"))
        val p = custom.params()
        assertEquals("true", p.get("flag"))
        assertEquals(7L, p.getLong("count"))
        assertEquals(1.5, p.getDouble("ratio"), 0.0)
        assertEquals("override", p.getString("user_id"))
        assertEquals("Player", p.getString("profile_name"))
        assertEquals("telbelor_android", p.getString("game_id"))
        assertEquals(1L, p.getLong("session"))
        // The malformed JSON adds nothing; the common parameters (no profile with sOne) are sent.
        assertFalse(broken.params().has("count") || broken.params().has("profile_name"))
        assertEquals("player-1", broken.params().getString("user_id"))
        assertEquals("levelUp", level.getString("type"))
        assertEquals(3, level.params().getInt("level"))
        assertEquals("startProgressionEvent/loc1", start.getString("type") + "/" + start.getString("name"))
        assertEquals("finishProgressionEvent/loc1", finish.getString("type") + "/" + finish.getString("name"))
        assertEquals(13, finish.params().getInt("duration"))
        assertTrue(finish.params().getBoolean("successfulCompletion"))
        assertEquals(0L, finish.params().getJSONObject("spent").getLong("Coins"))
    }

    @Test
    fun dtdAnalyticsEventsRoutesEachNamedEventWithItsValues() {
        val tools = game().externalTools
        val sdk = DTDAnalytics
        // Values arrive as strings and are parsed: "4" becomes the int level, and energy_count
        // fills the balance map under the coins key.
        tools.DTDAnalyticsEvents(sdk, "levelUp", """{"level":"4","energy_count":"50"}""")
        tools.DTDAnalyticsEvents(sdk, "currentBalance", """{"energy_count":"60"}""")
        tools.DTDAnalyticsEvents(sdk, "startProgressionEvent", """{"eventName":"loc2","source":"map"}""")
        tools.DTDAnalyticsEvents(sdk, "finishProgressionEvent", """{"eventName":"loc2"}""")
        // A shop accrual is reported with source bank and type Bought, and the space in "1 000" is
        // dropped to give 1000. The quest accrual below keeps its source and is typed Earned.
        tools.DTDAnalyticsEvents(sdk, "currencyAccrual", """{"source":"shop","currencyAmount":"1 000"}""")
        tools.DTDAnalyticsEvents(sdk, "currencyAccrual", """{"source":"quest","currencyAmount":"5"}""")
        tools.DTDAnalyticsEvents(
            sdk, "virtualCurrencyPayment",
            """{"purchaseId":"p1","purchaseType":"hint","purchaseAmount":"2","purchasePrice":"99","purchaseCurrency":"coins"}"""
        )

        // Events arrive in call order, one for each routed call, including both accruals.
        val e = sent()
        assertEquals(
            listOf("levelUp", "currentBalance", "startProgressionEvent", "finishProgressionEvent",
                "currencyAccrual", "currencyAccrual", "virtualCurrencyPayment"),
            e.map { it.getString("type") }
        )
        assertEquals(4, e[0].params().getInt("level"))
        assertEquals(50L, e[0].params().getJSONObject("balance").getLong("coins"))
        assertEquals(60L, e[1].params().getJSONObject("balance").getLong("coins"))
        assertEquals("map", e[2].params().getString("source"))
        assertTrue(e[3].params().getBoolean("successfulCompletion"))
        assertEquals("bank/Bought/1000", e[4].params().run { "${getString("source")}/${getString("accrualType")}/${getInt("amount")}" })
        assertEquals("quest/Earned/5", e[5].params().run { "${getString("source")}/${getString("accrualType")}/${getInt("amount")}" })
        assertEquals(10, e[6].params().getInt("price"))
        assertEquals(2, e[6].params().getInt("amount"))
    }

    @Test
    fun dtdAnalyticsEventsSendsNothingForUnknownNamesMissingMapsOrFields() {
        val tools = game().externalTools
        // An unknown name, a null map and a levelUp without energy_count each send nothing. The
        // marker logged afterwards shows the queue did run.
        tools.DTDAnalyticsEvents(DTDAnalytics, "jump", """{"level":"1"}""")
        tools.DTDAnalyticsEvents(DTDAnalytics, "levelUp", null)
        tools.DTDAnalyticsEvents(DTDAnalytics, "levelUp", """{"level":"1"}""")
        marker("after")

        assertEquals(listOf("after"), sent().map { it.getString("name") })
        // The missing-field levelUp is logged under the ExternalTools tag with a message that
        // starts with the event name and ERROR.
        assertTrue(ShadowLog.getLogsForTag("ExternalTools").any { it.msg.startsWith("DTDAnalyticsEvents levelUp ERROR") })
    }

    @Test
    fun purchaseTransactionSendsRealCurrencyPaymentAndBuyGame() {
        game()
        val productClass = Class.forName("o0.l_2")
        // Both objects are built through their non-public String constructors with setAccessible,
        // from JSON that carries the ids, price and currency asserted below.
        val product = productClass.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(
            """{"productId":"full_game","oneTimePurchaseOfferDetails":
                {"priceAmountMicros":2990000,"priceCurrencyCode":"USD","formattedPrice":"$2.99"}}"""
        )
        val purchase = Class.forName("o0.n_2").getDeclaredConstructor(String::class.java, String::class.java)
            .apply { isAccessible = true }
            .newInstance("""{"orderId":"GPA.1","productId":"full_game","purchaseToken":"t1"}""", "bm90LXNpZ25lZA==")
        // The static product list is read with get(null) and temporarily extended, so the
        // transaction sees this product's price and currency.
        @Suppress("UNCHECKED_CAST")
        val details = PurchaseController::class.java.getDeclaredField("productListDetails")
            .apply { isAccessible = true }.get(null) as MutableList<Any>
        details.add(product)
        try {
            // Reached in the app only after a purchase signed with the app's key, which no test can make.
            PurchaseController::class.java.getDeclaredMethod("sendSDKtransaction", purchase.javaClass)
                .apply { isAccessible = true }.invoke(PurchaseController.getInstance(), purchase)
        } finally {
            // Removed in finally so the shared static list does not carry the product into later
            // tests, even if the call throws.
            details.remove(product)
        }

        val e = sent()
        // single() also checks that exactly one BuyGame event was sent. Its validation value is
        // the string "false", not a boolean.
        val buyGame = e.single { it.optString("name") == "BuyGame" }.params()
        assertEquals("full_game", buyGame.getString("iap_id"))
        assertEquals("GPA.1", buyGame.getString("transaction_id"))
        assertEquals("false", buyGame.getString("validation"))
        val payment = e.single { it.getString("type") == "realCurrencyPayment" }.params()
        assertEquals("GPA.1/full_game/USD", "${payment.getString("orderId")}/${payment.getString("productId")}/${payment.getString("currencyCode")}")
        // The price comes from priceAmountMicros: 2990000 divided by 1,000,000 gives 2.99.
        assertEquals(2.99, payment.getDouble("price"), 0.001)
    }

    @Test
    fun eventsBeforeInitializeAreDroppedAndWithoutBackendStayBuffered() {
        // With no activity built yet, the router is not initialised, so the custom event and the
        // push-received event are dropped with a log line instead of being queued.
        assertFalse(EventsRouter.isInit())
        marker("early")
        EventsRouter.sendPushReceived(1L, 5)
        drain()
        assertTrue(ShadowLog.getLogs().any { it.msg == "customEvent not sent: DTDAnalytics is not initialized" })

        // Without a backend URL the SDK still initialises and buffers the event. The logged count
        // of 1 shows the two earlier events never entered the buffer.
        game(withBackend = false)
        assertTrue(EventsRouter.isInit())
        marker("kept")
        drain()
        assertTrue(ShadowLog.getLogs().any { it.msg == "No backend URL set; 1 event(s) stay buffered" })
    }

    @Test
    fun stoppedReportingHoldsEventsUntilStartedAndSent() {
        game()
        val controller = DTDAnalytics.eventController!!
        // Drained first so the work queued by the activity's start has finished before sending is
        // stopped.
        drain()
        controller.stopReportSending()
        marker("held")
        EventsRouter.sendPushOpened(2L, 9, "b1")
        // While sending is stopped, nothing reaches the backend.
        assertTrue(sent().isEmpty())

        controller.startReportSending()
        // After restart the buffer is flushed explicitly, and the held events arrive in the order
        // they were logged.
        DTDAnalytics.servicesFactory!!.reportService.sendBufferedEvents()
        val e = sent()
        assertEquals("held", e[0].getString("name"))
        // The push-opened event carries pushId 9 and button b1, and its timestamp is the 2 passed
        // as the first argument.
        assertEquals("pushOpened/9/b1/2", e[1].run { "${getString("type")}/${params().getInt("pushId")}/${params().getString("buttonId")}/${getLong("timestamp")}" })
    }

    @Test
    fun frozenEventIsHeldBackUntilCleared() {
        game()
        val controller = DTDAnalytics.eventController!!
        drain()
        // The provider sees each event, and freezing the one named trigger holds it back while
        // later events still go out.
        controller.setEventProvider { if (it.name == "trigger") controller.freezeEvent(it) }
        marker("trigger")
        marker("other")
        assertEquals(listOf("other"), sent().map { it.getString("name") })

        // Clearing releases the frozen event. The explicit flush then sends it after the event
        // that already went.
        controller.clearFreezedEvent()
        DTDAnalytics.servicesFactory!!.reportService.sendBufferedEvents()
        assertEquals(listOf("other", "trigger"), sent().map { it.getString("name") })
    }
}
