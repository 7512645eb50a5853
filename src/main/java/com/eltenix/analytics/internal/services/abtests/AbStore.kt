/*
 * Persists A/B state as JSON strings in a private SharedPreferences file, one key per value, and
 * rebuilds the objects on every read. Each setter writes with commit, so a read right after a
 * write sees the new value. The experiments property reads and writes through config, so setting
 * it rewrites the whole config while keeping the hold-up times.
 */
package com.eltenix.analytics.internal.services.abtests

import android.content.Context
import app.targeting.ExperimentMarker
import org.json.JSONArray
import org.json.JSONObject

/**
 * The A/B state kept in SharedPreferences as JSON: the config last served
 * (`{"configHoldUpTime": s, "activationHoldUpTime": s, "experiments": [...]}`), the processed
 * experiment ids, the involved experiment's marker and the applied remote config values.
 */
internal class AbStore(context: Context) {
    private val prefs = context.getSharedPreferences("eltenix_abtest", Context.MODE_PRIVATE)

    /**
     * Every get parses a fresh copy, so changes made to a returned object are lost unless it is
     * assigned back.
     */
    var config: JSONObject
        get() = JSONObject(prefs.getString(CONFIG, null) ?: "{}")
        set(value) {
            prefs.edit().putString(CONFIG, value.toString()).commit()
        }

    var experiments: List<JSONObject>
        get() = config.optJSONArray("experiments")?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            ?: emptyList()
        set(value) {
            // Reads the current config, replaces its experiments array and writes it back, leaving
            // the other keys as they were.
            config = config.put("experiments", JSONArray(value))
        }

    var processed: Set<Long>
        get() = JSONArray(prefs.getString(PROCESSED, "[]")).let { a -> (0 until a.length()).map { a.getLong(it) }.toSet() }
        set(value) {
            prefs.edit().putString(PROCESSED, JSONArray(value).toString()).commit()
        }

    var marker: ExperimentMarker?
        get() = prefs.getString(MARKER, null)?.let { JSONObject(it) }?.let {
            // The stored JSON must hold experimentId, group and parameters, as the setter writes
            // them; getLong, getString and getJSONObject throw otherwise.
            ExperimentMarker(it.getLong("experimentId"), it.getString("group"), it.getJSONObject("parameters").toMap())
        }
        set(value) {
            val json = value?.let {
                JSONObject().put("experimentId", it.experimentId).put("group", it.group)
                    .put("parameters", JSONObject(it.parameters)).toString()
            }
            // Assigning null puts a null string, which SharedPreferences treats as removing the
            // key, so the getter then returns null.
            prefs.edit().putString(MARKER, json).commit()
        }

    var parameters: Map<String, Any?>
        get() = JSONObject(prefs.getString(PARAMETERS, "{}")!!).toMap()
        set(value) {
            prefs.edit().putString(PARAMETERS, JSONObject(value).toString()).commit()
        }

    /** The hold-up time under [key] in the stored config, in seconds. */
    fun holdUpTime(key: String): Double = config.optDouble(key, DEFAULT_HOLD_UP_TIME)

    companion object {
        private const val CONFIG = "config"
        private const val PROCESSED = "processed"
        private const val MARKER = "marker"
        private const val PARAMETERS = "parameters"
        // Ten seconds, used when the config lacks the key or its value is not a number.
        private const val DEFAULT_HOLD_UP_TIME = 10.0
    }
}

/**
 * Turns JSON null values into Kotlin null; nested objects and arrays stay JSONObject and
 * JSONArray.
 */
internal fun JSONObject.toMap(): Map<String, Any?> =
    keys().asSequence().associateWith { key -> opt(key).takeUnless { it == JSONObject.NULL } }
