/*
 * The control surface of the event path: the A/B event hook, the experiment marker, pausing and
 * resuming reports, and holding back one frozen event.
 */
package com.eltenix.analytics.internal.managers

import app.targeting.ExperimentMarker
import com.eltenix.analytics.internal.domain.EventObject

interface IEventController {
    val isReportSendingEnable: Boolean

    fun setEventProvider(provider: ((EventObject) -> Unit)?)

    fun setExperimentMarker(marker: ExperimentMarker?)

    fun stopReportSending()

    fun startReportSending()

    /**
     * Only one event can be frozen at a time; freezing another replaces it.
     */
    fun freezeEvent(event: EventObject)

    fun clearFreezedEvent()
}
