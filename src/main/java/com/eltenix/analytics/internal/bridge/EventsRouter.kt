/*
 * Gives the push module a way into analytics: it maps push log levels onto Logger and turns token,
 * open and receive reports into events through DTDAnalytics.track.
 */
package com.eltenix.analytics.internal.bridge

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.internal.logger.Logger

/**
 * The push module's way into analytics: its logs, and its token, open and receive reports as
 * events.
 */
object EventsRouter {
    /**
     * True once initialize has published its factory.
     */
    fun isInit(): Boolean = DTDAnalytics.servicesFactory != null

    fun sendLog(level: DTDLogLevel, message: String, t: Throwable? = null) {
        when (level) {
            // Messages at level No are dropped.
            DTDLogLevel.No -> Unit
            DTDLogLevel.Error -> Logger.error(message, t)
            DTDLogLevel.Warning -> Logger.warning(message, t)
            DTDLogLevel.Info -> Logger.info(message)
            DTDLogLevel.Debug -> Logger.debug(message)
        }
    }

    fun sendPushToken(token: String, isAllowed: Boolean) {
        DTDAnalytics.track("pushToken", null, mapOf("token" to token, "isAllowed" to isAllowed))
    }

    fun sendPushOpened(timestamp: Long, pushId: Int, buttonId: String?) {
        // The push's own timestamp is kept, not the time of this call; like all tracked events,
        // this is dropped if analytics is not initialised.
        DTDAnalytics.track("pushOpened", null, mapOf("pushId" to pushId, "buttonId" to buttonId), timestamp)
    }

    fun sendPushReceived(timestamp: Long, pushId: Int) {
        DTDAnalytics.track("pushReceived", null, mapOf("pushId" to pushId), timestamp)
    }
}
