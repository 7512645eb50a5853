/*
 * Robolectric tests for the analytics SDK's A/B-test manager, run against a local BackendServer
 * that serves a remote-config JSON. Each test starts the SDK with a listener that records
 * onReceived, onPrepareToChange and onChanged in order. await then waits for an expected sequence,
 * drains the SDK's incoming queue, compares and clears. Assertions read the manager's tasks,
 * experiment marker, suitable experiments and event controller, plus the remote-config parameters
 * and the reports the backend got. Backends are stopped after each test.
 */
package app.abtest

import android.os.Bundle
import app.experiments.UserData
import backend.BackendServer
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.Collections
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AbTestManagerTest {
    private val backends = ArrayList<BackendServer>()
    /**
     * Synchronized because the listener may add entries from SDK threads while await reads the
     * list.
     */
    private val heard: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { heard.add("received:$result") }
        override fun onPrepareToChange() { heard.add("prepare") }
        override fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception?) { heard.add("changed:$result") }
    }

    @After
    fun stop() = backends.forEach { it.stop() }

    /**
     * Builds a one-experiment config. The defaults give an English audience with user level at
     * least 1, no start event, groups A red and B blue, id 7 and a config hold-up time of 5.0.
     */
    private fun config(audience: String = """{"language":["en"],"userLevel":{"min":1}}""", start: String = "null",
                       groups: String = """[{"name":"A","parameters":{"color":"red"}},{"name":"B","parameters":{"color":"blue"}}]""",
                       id: Int = 7, configTime: Double = 5.0) =
        """{"configHoldUpTime":$configTime,"activationHoldUpTime":1,"experiments":[{"id":$id,"audience":$audience,"startEvent":$start,"groups":$groups}]}"""

    /** Starts the backend and the SDK with the listener, which hears the start-up too. */
    private fun start(json: String, serve: Boolean = true): AbTestManager {
        val backend = BackendServer.start(0, json).also { backends.add(it) }
        // With serve false the backend is stopped right after it starts, so the SDK's requests to
        // its URL fail; configWaitExpiryAndConfigFailure relies on this.
        if (!serve) backend.stop()
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.metaData = Bundle().apply { putString("com.eltenix.analytics.BACKEND_URL", backend.baseUrl()) }
        DTDAnalytics.initialize("key", app, listener)
        return DTDAnalytics.servicesFactory!!.abTestManager!!
    }

    /**
     * Waits up to 8 s for as many callbacks as expected, then 100 ms more for stray extras, so a
     * longer sequence still fails the equality check. With no arguments it only settles the queue
     * and asserts that nothing was heard.
     */
    private fun await(vararg expected: String) {
        val end = System.currentTimeMillis() + 8000
        while (heard.size < expected.size && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(100)
        val latch = CountDownLatch(1)
        // twice, so tasks queued by the running one (OfferTask) are done too
        QueueManager.runIncoming { QueueManager.runIncoming { latch.countDown() } }
        latch.await()
        assertEquals(expected.toList(), heard.toList())
        heard.clear()
    }

    private fun values() = DTDAnalytics.getRemoteConfigParameters()

    /**
     * The group the test expects for two groups: floorMod keeps a negative hash in 0..1, so hash
     * -3 gives 1 and group B, and hash 4 gives 0 and group A.
     */
    private fun expectedGroup() = if (Math.floorMod(DTDAnalytics.servicesFactory!!.deviceId.hashCode(), 2) == 0) "A" else "B"

    @Test
    fun matchingEventGetsOfferAndGroupParameters() {
        // The start event holds the experiment back: nothing is heard at start-up, and only
        // level_start brings the offer, the group's parameters and resumed reports.
        val m = start(config(start = """{"type":"customEvent","name":"level_start"}"""))
        await()
        assertTrue(m.taskService.configTask.isTimeoutValid)
        DTDAnalytics.customEvent("level_start", DTDCustomEventParameters())
        await("received:Success", "prepare", "changed:Success")
        val marker = m.involvedExperimentsService.tryLoadExperimentMarker()!!
        assertEquals(7L, marker.experimentId)
        assertEquals(expectedGroup(), marker.group)
        assertEquals(mapOf("color" to if (marker.group == "A") "red" else "blue"), values())
        assertFalse(m.offerAwaited)
        assertTrue(m.eventController.isReportSendingEnable)
        // the held-back event is sent after the offer, carrying the experiment
        assertTrue(backends[0].reports().last().contains(""""name":"level_start","parameters":{"experimentId":7}"""))
    }

    @Test
    fun storedMarkerIsAppliedAgainAndDisposedWhenNoLongerServed() {
        start(config())
        await("received:Success", "prepare", "changed:Success")
        // A second start with the same config applies the stored marker again and ends the
        // activation wait.
        val m = start(config())
        await("received:Success", "prepare", "changed:Success")
        assertFalse(m.taskService.activationTask.isTimeoutValid)
        assertTrue(m.eventController.isReportSendingEnable)

        // A different experiment id finds no marker, because the old one is no longer served, yet
        // experiment 8 counts as suitable for any custom event name.
        val other = start(config(id = 8, start = """{"type":"customEvent"}"""))
        await()
        assertNull(other.involvedExperimentsService.tryLoadExperimentMarker())
        assertEquals(listOf(8L), other.suitableExperimentsService.searchSuitableExperiments(EventObject("customEvent", "x", emptyMap(), 0)))
    }

    @Test
    fun parametersThatCannotBeAppliedRefuseTheExperimentAndTheNextRoundAwaitsItsOwnOffer() {
        // Experiment 7's color is an object rather than a string, so applying it fails; experiment
        // 8 waits for "later" and then fails because it has no groups.
        val refused = """{"id":7,"groups":[{"name":"A","parameters":{"color":{"r":1}}},{"name":"B","parameters":{}}]}"""
        val unoffered = """{"id":8,"startEvent":{"type":"customEvent","name":"later"},"groups":[]}"""
        val m = start("""{"configHoldUpTime":5,"activationHoldUpTime":1,"experiments":[$refused,$unoffered]}""")
        await("received:Success", "prepare", "changed:Failure")
        assertNull(m.involvedExperimentsService.tryLoadExperimentMarker())
        assertTrue(m.eventController.isReportSendingEnable)
        assertTrue(m.suitableExperimentsService.searchSuitableExperiments(null).isEmpty())

        val later = EventObject("customEvent", "later", emptyMap(), 0)
        DTDAnalytics.customEvent("later", DTDCustomEventParameters())
        await("prepare", "changed:Failure")
        assertTrue(m.eventController.isReportSendingEnable)
        assertTrue(m.suitableExperimentsService.searchSuitableExperiments(later).isEmpty())
    }

    @Test
    fun levelUpRebuildsTheAudience() {
        // The audience needs user level 3, so level_start leads to an offer only after levelUp(3)
        // has raised the level.
        start(config(audience = """{"userLevel":{"min":3}}""", start = """{"type":"customEvent","name":"level_start"}"""))
        await()
        DTDAnalytics.levelUp(3)
        DTDAnalytics.customEvent("level_start", DTDCustomEventParameters())
        await("received:Success", "prepare", "changed:Success")
    }

    @Test
    fun missingOfferIsRetriedUntilTheActivationTimeEnds() {
        // With no groups there is nothing to offer; the activation wait still ends, the suitable
        // list is emptied and reports resume.
        val m = start(config(groups = "[]"))
        await("received:Success", "prepare", "changed:Failure")
        assertFalse(m.taskService.activationTask.isTimeoutValid)
        assertTrue(m.suitableExperimentsService.suitableExperiments.isEmpty())
        assertTrue(m.eventController.isReportSendingEnable)
        assertTrue(m.suitableExperimentsService.searchSuitableExperiments(null).isEmpty())
    }

    @Test
    fun configWaitExpiryAndConfigFailure() {
        // The levelUp start event never comes, so the short 0.3 config wait expires with
        // received:Failure and the manager is disposed.
        val m = start(config(start = """{"type":"levelUp"}""", configTime = 0.3))
        await("received:Failure")
        assertTrue(m.isDisposed)

        val failed = start(config(), serve = false)
        // no config arrives, so the config wait also expires
        await("changed:Failure", "received:Failure")
        // Even after both failures report sending stays enabled, so events are not held back for
        // good.
        assertTrue(failed.eventController.isReportSendingEnable)
    }

    @Test
    fun audienceFromUserDataAndUserChanges() {
        // One day in ms; an installTime three and a half days back gives daysSinceInstall 3, which
        // matches min 3 and max 3.
        val day = 86_400_000L
        val m = start(config(audience = """{"language":"en","isPayer":true,"daysSinceInstall":{"min":3,"max":3},"country":["DE"]}"""))
        await()
        val service = m.suitableExperimentsService
        m.updateAudience(UserData(installTime = System.currentTimeMillis() - 3 * day - day / 2, paymentCount = 2, country = "DE"))
        assertEquals(listOf(7L), service.searchSuitableExperiments(null))
        // paymentCount 0 makes isPayer false, so the same user no longer matches.
        m.updateAudience(UserData(installTime = System.currentTimeMillis() - 3 * day - day / 2, paymentCount = 0, country = "DE"))
        assertTrue(service.searchSuitableExperiments(null).isEmpty())

        // A registered user who matches the audience starts the experiment through the full
        // received, prepare, changed sequence.
        QueueManager.runIncoming { AbTestCallback.UserRegistered(m).invoke(UserData(System.currentTimeMillis() - 3 * day, paymentCount = 1, country = "DE")) }
        await("received:Success", "prepare", "changed:Success")

        // A new user clears the applied experiment: parameters and marker are gone and the config
        // wait runs again.
        QueueManager.runIncoming { AbTestCallback.NewUser(m).invoke(User(null, "previous")) }
        await("prepare", "changed:Success")
        assertTrue(values().isEmpty())
        assertNull(m.involvedExperimentsService.tryLoadExperimentMarker())
        assertTrue(m.taskService.configTask.isTimeoutValid)
    }
}
