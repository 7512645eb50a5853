package com.eltenix.analytics.external.analytics

/**
 * Typed parameters of a custom event; a later add under the same key replaces the earlier one.
 */
class DTDCustomEventParameters {
    private val parameters = LinkedHashMap<String, Any>()

    val allParameters: Map<String, Any>
        get() = LinkedHashMap(parameters)

    fun add(key: String, value: String) {
        parameters[key] = value
    }

    fun add(key: String, value: Long) {
        parameters[key] = value
    }

    fun add(key: String, value: Double) {
        parameters[key] = value
    }
}
