/*
 * Fetches the A/B experiment config and the group offers from the backend, keeps the config in
 * AbStore, and passes results to the A/B manager through AbTestCallback. Both entry points do
 * nothing when no manager is set. Called on the main thread, they queue their work on the SDK's
 * serial queue; called elsewhere, they run it inline. A config fetch merges the served experiments
 * over the stored ones and asks the manager to dispose of stored experiments the server no longer
 * lists. An offer request that yields no usable marker schedules an activation retry 500 ms later.
 */
package com.eltenix.analytics.internal.services

import android.os.Looper
import app.abtest.AbTestCallback
import app.abtest.AbTestDeferredAction
import app.experiments.OfferConfig
import app.targeting.ExperimentMarker
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.Network
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.abtests.AbStore
import com.eltenix.analytics.internal.services.abtests.toMap
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Talks to the A/B backend: `GET <baseUrl>/abtest/experiments?deviceId=ID` answers the config
 * (`{"configHoldUpTime", "activationHoldUpTime", "experiments": [{"id", "audience", "startEvent",
 * "groups": [{"name", "parameters"}]}]}`); `POST <baseUrl>/abtest/offers` with
 * `{"deviceId", "experiments": [ids]}` answers `{"offers": [{"id", "group"}]}`. Requests run off the
 * main thread; replies go to the manager's callbacks.
 */
class AbTestConfigService(private val factory: ServicesFactory) : IAbTestConfigService {
    private val store by lazy { AbStore(factory.context) }

    override fun receiveABConfig() = offMainThread {
        val manager = factory.abTestManager ?: return@offMainThread
        // A failed fetch, a missing base URL or an unparsable reply goes to the manager's
        // configuration callback, and nothing is stored.
        val config = try {
            JSONObject(Network.get(url("/abtest/experiments?deviceId=" + URLEncoder.encode(factory.deviceId, "UTF-8"))))
        } catch (e: Exception) {
            AbTestCallback.ConfigurationTask(manager).invoke(e)
            return@offMainThread
        }
        val served = config.optJSONArray("experiments") ?: JSONArray()
        val servedIds = (0 until served.length()).map { served.getJSONObject(it).getLong("id") }
        val known = store.experiments
        // Served experiments replace the stored ones; the others stay until disposed.
        config.put("experiments", JSONArray(known.filter { it.getLong("id") !in servedIds }).also {
            for (i in 0 until served.length()) it.put(served.get(i))
        })
        store.config = config
        // Example: stored ids 1, 2, 3 and served ids 2, 4 give inactive [1, 3]. The saved list
        // then holds 1 and 3, followed by the served 2 and 4.
        val inactive = known.map { it.getLong("id") }.filter { it !in servedIds }
        if (inactive.isNotEmpty()) {
            // Ids are passed as strings; deleteInactiveExperimentsState parses them back to Long.
            AbTestCallback.DisposeExperiments(manager).invoke(inactive.map { it.toString() })
        }
    }

    override fun receiveAbBackendOffers() = offMainThread {
        val manager = factory.abTestManager ?: return@offMainThread
        val markers = try {
            val request = JSONObject().put("deviceId", factory.deviceId)
                .put("experiments", JSONArray(requestedExperiments()))
            // A reply without an offers array counts as no offers. Offers naming an experiment or
            // group missing from the stored config are dropped by marker.
            val offers = JSONObject(Network.post(url("/abtest/offers"), request.toString())).optJSONArray("offers")
                ?: JSONArray()
            (0 until offers.length()).mapNotNull { marker(offers.getJSONObject(it)) }
        } catch (e: Exception) {
            // Any failure is logged and treated as no offers, so it also leads to a retry.
            Logger.warning("[A/B-Test Module] Offer request failed", e)
            emptyList()
        }
        if (markers.isNotEmpty()) {
            AbTestCallback.OfferAwaited(manager).invoke(OfferConfig(markers))
        } else {
            // No offer yet: checked again shortly, while the activation time lasts.
            retry.schedule(AbTestDeferredAction.ExperimentActivationWithTask(manager), RETRY_MS, TimeUnit.MILLISECONDS)
        }
    }

    /** The suitable experiments, or else the involved one, to be confirmed. */
    private fun requestedExperiments(): List<Long> = factory.suitableExperimentsService.suitableExperiments
        .ifEmpty { listOfNotNull(factory.involvedExperimentsService.tryLoadExperimentMarker()?.experimentId) }

    /** The offered group of a stored experiment, with its parameters; null if unknown. */
    private fun marker(offer: JSONObject): ExperimentMarker? {
        val id = offer.getLong("id")
        val groupName = offer.getString("group")
        // Looks the experiment up in the stored config, so an offer can only be matched after
        // receiveABConfig has stored that experiment.
        val groups = store.experiments.firstOrNull { it.getLong("id") == id }?.optJSONArray("groups") ?: return null
        val group = (0 until groups.length()).map { groups.getJSONObject(it) }
            .firstOrNull { it.getString("name") == groupName } ?: return null
        // Missing parameters give an empty map; JSON nulls inside become Kotlin nulls through
        // toMap.
        return ExperimentMarker(id, groupName, group.optJSONObject("parameters")?.toMap() ?: emptyMap())
    }

    /**
     * Throws IOException when no base URL is set, so each caller's catch handles it like a network
     * error.
     */
    private fun url(path: String): String = (factory.baseUrl ?: throw IOException("No backend URL set")) + path

    private fun offMainThread(task: () -> Unit) {
        // On the main thread the task is queued and this returns before it runs; on any other
        // thread it runs on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) QueueManager.runIncoming(task) else task()
    }

    private companion object {
        const val RETRY_MS = 500L
        /**
         * A single daemon thread, shared by all instances, runs the retries.
         */
        val retry = Executors.newSingleThreadScheduledExecutor { Thread(it, "abtest-retry").apply { isDaemon = true } }
    }
}
