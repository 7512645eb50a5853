package com.eltenix.analytics.internal.domain

import org.json.JSONObject

/**
 * One tracked analytics event: the SDK call that made it, the event name where it has one, its
 * parameters and when it happened (ms since epoch).
 */
class EventObject(
    val type: String,
    val name: String?,
    val parameters: Map<String, Any?>,
    val timestamp: Long
) {
    /**
     * The event as sent in a report; nested maps become JSON objects, null values JSON null.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("type", type)
        .put("name", name ?: JSONObject.NULL)
        .put("parameters", JSONObject(parameters))
        .put("timestamp", timestamp)
}
