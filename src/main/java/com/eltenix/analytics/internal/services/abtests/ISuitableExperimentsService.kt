package com.eltenix.analytics.internal.services.abtests

import app.targeting.AudienceState
import com.eltenix.analytics.internal.domain.EventObject

/**
 * Matches the stored experiments against the audience state and the start event.
 */
interface ISuitableExperimentsService {
    val suitableExperiments: List<Long>

    fun removeAudienceCheckMarks()

    fun updateActiveAudienceState(state: AudienceState)

    fun searchSuitableExperiments(event: EventObject?): List<Long>

    fun addSuitableExperiments(ids: List<Long>)

    fun markAsProcessed(ids: List<Long>)

    fun clearTemporaryProcessedExperiments()
}
