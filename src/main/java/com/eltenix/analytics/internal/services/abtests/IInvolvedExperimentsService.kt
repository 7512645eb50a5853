package com.eltenix.analytics.internal.services.abtests

import app.targeting.ExperimentMarker
import com.eltenix.analytics.internal.domain.User

/**
 * The stored marker of the experiment group the user is involved in.
 */
interface IInvolvedExperimentsService {
    val isMarkedExperimentFound: Boolean

    fun tryLoadExperimentMarker(): ExperimentMarker?

    fun clearExperimentMarker()

    fun cacheExperimentMarker(marker: ExperimentMarker?)

    fun stopActiveExperiment()

    fun isUserHasInvolvedGroup(user: User): Boolean
}
