/*
 * Collects events in memory and sends them all in one JSON POST together with the app key and
 * device id. The buffer is cleared only after the server accepts the POST. Adding and sending lock
 * the same instance, so an event added during a send waits for it and is not lost by the clear.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.Network
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * Buffers events and POSTs them to `<baseUrl>/reports`; without a base URL, or when the POST
 * fails, they stay buffered for the next send.
 */
class ReportService(private val factory: ServicesFactory) : IReportService {
    private val buffer = ArrayList<EventObject>()

    @Synchronized
    fun addEvent(event: EventObject) {
        buffer.add(event)
    }

    /**
     * The network call runs while the lock is held, so addEvent blocks for as long as the request
     * takes, up to its timeouts.
     */
    @Synchronized
    override fun sendBufferedEvents() {
        if (buffer.isEmpty()) return
        val baseUrl = factory.baseUrl
        if (baseUrl == null) {
            Logger.debug("No backend URL set; ${buffer.size} event(s) stay buffered")
            return
        }
        val events = JSONArray()
        buffer.forEach { events.put(it.toJson()) }
        val body = JSONObject()
            .put("appKey", factory.appKey)
            .put("deviceId", factory.deviceId)
            .put("events", events)
        try {
            Network.post("$baseUrl/reports", body.toString())
            Logger.info("Report sent: ${buffer.size} event(s)")
            buffer.clear()
        } catch (e: IOException) {
            // Only IOException is caught, which covers failed connections, timeouts and non-2xx
            // answers; the buffer is left intact for the next call.
            Logger.warning("Report not sent; ${buffer.size} event(s) stay buffered", e)
        }
    }
}
