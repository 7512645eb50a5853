package com.eltenix.push.external

import org.json.JSONArray

/**
 * A push parsed from its payload. Keys: "_k" marks an SDK push and holds its id; "title", "text";
 * "action" (URL opened on tap, none opens the app); "buttons" (JSON array of {"id", "text", "action"});
 * "api" and "hidden" ("true" or absent).
 */
class DTDPushMessage(private val payload: HashMap<String, String?>) {
    val systemId: Int = payload["_k"]?.toIntOrNull() ?: 0
    val actions: List<DTDActionButton> = parseButtons(payload["buttons"])
    val isApiSource: Boolean = payload["api"].toBoolean()
    val isHidden: Boolean = payload["hidden"].toBoolean()
    var isPerformed: Boolean = false
        private set

    /** The same map as [getAllPushData], so the listener gets the same data live and on replay. */
    val data: Map<String, String?>
        get() = payload

    fun perform() {
        isPerformed = true
    }

    fun getAllPushData(): Map<String, String?> = payload

    fun getActionString(): String? = payload["action"]

    private fun parseButtons(json: String?): List<DTDActionButton> {
        if (json == null) {
            return emptyList()
        }
        val array = JSONArray(json)
        return (0 until array.length()).map {
            val button = array.getJSONObject(it)
            DTDActionButton(button.getString("id"), button.optString("text"), button.optString("action").ifEmpty { null })
        }
    }
}
