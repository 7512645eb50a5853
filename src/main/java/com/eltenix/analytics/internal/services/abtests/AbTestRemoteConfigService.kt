package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.core.ServicesFactory
import org.json.JSONObject

/**
 * The stored experiments and their state (processed marks, the involved marker).
 */
class AbTestRemoteConfigService(private val factory: ServicesFactory) : IAbTestRemoteConfigService {
    private val store by lazy { AbStore(factory.context) }

    override val userProperties: AbUserProperties?
        get() = factory.involvedExperimentsService.tryLoadExperimentMarker()?.let { AbUserProperties(it.group) }

    /** Drops experiments whose optional `endTime` (ms since epoch) has passed. */
    override fun deleteExpiredExperiments() {
        val now = System.currentTimeMillis()
        store.experiments = store.experiments.filter { it.optLong("endTime", Long.MAX_VALUE) > now }
    }

    override fun deleteInactiveExperimentsState(ids: List<String>) {
        val inactive = ids.map { it.toLong() }.toSet()
        store.experiments = store.experiments.filter { it.getLong("id") !in inactive }
        store.processed = store.processed - inactive
        val involved = factory.involvedExperimentsService
        if (involved.tryLoadExperimentMarker()?.experimentId in inactive) {
            involved.clearExperimentMarker()
        }
    }

    /** A new user starts from no stored experiments and no processed marks. */
    override fun createExperimentState() {
        store.config = JSONObject()
        store.processed = emptySet()
    }
}
