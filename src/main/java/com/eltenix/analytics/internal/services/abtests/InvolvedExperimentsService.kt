package com.eltenix.analytics.internal.services.abtests

import app.targeting.ExperimentMarker
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User

/**
 * The involved experiment's marker: stored in SharedPreferences, cached for the session.
 */
class InvolvedExperimentsService(private val factory: ServicesFactory) : IInvolvedExperimentsService {
    private val store by lazy { AbStore(factory.context) }

    @Volatile
    private var cached: ExperimentMarker? = null

    @Volatile
    private var stopped: ExperimentMarker? = null

    override val isMarkedExperimentFound: Boolean
        get() = tryLoadExperimentMarker() != null

    override fun tryLoadExperimentMarker(): ExperimentMarker? =
        cached ?: store.marker.also { cached = it }

    override fun clearExperimentMarker() {
        cached = null
        store.marker = null
    }

    /** Caches the marker and stores it; null only drops the cache. */
    override fun cacheExperimentMarker(marker: ExperimentMarker?) {
        cached = marker
        if (marker != null) store.marker = marker
    }

    /** The user leaves the involved experiment; its marker is kept only as the previous user's. */
    override fun stopActiveExperiment() {
        stopped = tryLoadExperimentMarker()
        clearExperimentMarker()
    }

    override fun isUserHasInvolvedGroup(user: User): Boolean = stopped != null
}
