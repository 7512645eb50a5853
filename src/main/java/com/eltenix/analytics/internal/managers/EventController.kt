package com.eltenix.analytics.internal.managers

import app.targeting.ExperimentMarker
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.services.ReportService

/**
 * Routes each tracked event: first to the event provider (the A/B hooks), then, while reporting is
 * enabled, into the report buffer, which is sent at once. While reporting is stopped, events are
 * held here and join the buffer when it starts again. A frozen event is held back until cleared.
 */
class EventController(private val reportService: ReportService) : IEventController {
    private var eventProvider: ((EventObject) -> Unit)? = null
    private var experimentMarker: ExperimentMarker? = null
    private var freezedEvent: EventObject? = null
    private val heldEvents = ArrayList<EventObject>()

    @Volatile
    override var isReportSendingEnable: Boolean = true
        private set

    /**
     * Runs on the incoming queue. The provider runs outside the lock, since it may call back here.
     */
    fun handle(event: EventObject) {
        val provider = synchronized(this) { eventProvider }
        provider?.invoke(event)
        val send = synchronized(this) {
            if (event === freezedEvent) return
            if (isReportSendingEnable) {
                reportService.addEvent(marked(event))
            } else {
                heldEvents.add(marked(event))
            }
            isReportSendingEnable
        }
        if (send) reportService.sendBufferedEvents()
    }

    // An event sent during an experiment carries that experiment's id.
    private fun marked(event: EventObject): EventObject {
        val marker = experimentMarker ?: return event
        return EventObject(
            event.type, event.name,
            event.parameters + ("experimentId" to marker.experimentId), event.timestamp
        )
    }

    @Synchronized
    override fun setEventProvider(provider: ((EventObject) -> Unit)?) {
        eventProvider = provider
    }

    @Synchronized
    override fun setExperimentMarker(marker: ExperimentMarker?) {
        experimentMarker = marker
    }

    @Synchronized
    override fun stopReportSending() {
        isReportSendingEnable = false
    }

    @Synchronized
    override fun startReportSending() {
        isReportSendingEnable = true
        heldEvents.forEach { reportService.addEvent(it) }
        heldEvents.clear()
    }

    @Synchronized
    override fun freezeEvent(event: EventObject) {
        freezedEvent = event
    }

    /**
     * The frozen event is released ahead of the events held after it.
     */
    @Synchronized
    override fun clearFreezedEvent() {
        val event = freezedEvent ?: return
        freezedEvent = null
        if (isReportSendingEnable) {
            reportService.addEvent(marked(event))
        } else {
            heldEvents.add(0, marked(event))
        }
    }
}
