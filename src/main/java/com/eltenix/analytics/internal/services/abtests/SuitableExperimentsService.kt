/*
 * Selects which stored experiments can start for the user, using the last audience state passed in
 * and an optional event. An experiment is skipped if it is already processed or check-marked. An
 * experiment whose audience rules fail gets check-marked, so later searches skip it until
 * removeAudienceCheckMarks clears the marks. The caller keeps the chosen ids with
 * addSuitableExperiments, then moves them into the persistent processed set with markAsProcessed.
 */
package com.eltenix.analytics.internal.services.abtests

import app.targeting.AudienceState
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Finds the stored experiments not yet processed whose `audience` rules match the active audience
 * state and whose `startEvent` ({"type", optional "name"}) matches the event. A rule maps a state
 * field (or a people parameter) to a value, a list of allowed values, or {"min", "max"}. An
 * experiment without `startEvent` needs no event.
 */
class SuitableExperimentsService(private val factory: ServicesFactory) : ISuitableExperimentsService {
    private val store by lazy { AbStore(factory.context) }

    /**
     * Null until updateActiveAudienceState is first called; until then every search returns an
     * empty list.
     */
    @Volatile
    private var audience: AudienceState? = null

    /** Experiments whose audience did not match the current state. */
    private val checkMarks = mutableSetOf<Long>()

    @Volatile
    override var suitableExperiments: List<Long> = emptyList()
        private set

    @Synchronized
    override fun removeAudienceCheckMarks() {
        checkMarks.clear()
    }

    override fun updateActiveAudienceState(state: AudienceState) {
        audience = state
    }

    /**
     * Synchronized because it reads and adds to checkMarks, a plain mutable set also cleared under
     * the same lock.
     */
    @Synchronized
    override fun searchSuitableExperiments(event: EventObject?): List<Long> {
        val state = audience ?: return emptyList()
        val processed = store.processed
        return store.experiments.filter { experiment ->
            val id = experiment.getLong("id")
            when {
                id in processed || id in checkMarks -> false
                !audienceMatches(experiment.optJSONObject("audience"), state) -> {
                    // Only audience failures are marked; a start-event mismatch leaves the
                    // experiment to be tried again with the next event.
                    checkMarks.add(id)
                    false
                }
                else -> eventMatches(experiment.optJSONObject("startEvent"), event)
            }
        }.map { it.getLong("id") }
    }

    override fun addSuitableExperiments(ids: List<Long>) {
        // Appends new ids in order and drops repeats; for example, [3, 5] plus [5, 7] gives [3, 5,
        // 7].
        suitableExperiments = (suitableExperiments + ids).distinct()
    }

    override fun markAsProcessed(ids: List<Long>) {
        store.processed = store.processed + ids
        suitableExperiments = suitableExperiments - ids.toSet()
    }

    /**
     * Empties the whole persistent processed set, including ids marked in earlier sessions.
     */
    override fun clearTemporaryProcessedExperiments() {
        store.processed = emptySet()
    }

    private fun audienceMatches(rules: JSONObject?, state: AudienceState): Boolean {
        if (rules == null) return true
        // The state fields are added after the people parameters, so a state field with the same
        // key overrides a parameter in the combined map.
        val values = state.levelInfo.parameters + mapOf(
            "screenInches" to state.screenInches, "group" to state.group, "language" to state.language,
            "userLevel" to state.userLevel, "installTime" to state.installTime, "country" to state.country,
            "appVersion" to state.appVersion, "sdkVersion" to state.sdkVersion,
            "paymentCount" to state.paymentCount, "platform" to state.platform, "gender" to state.gender,
            "age" to state.age, "cheaterStatus" to state.cheaterStatus, "testerStatus" to state.testerStatus,
            "registrationTime" to state.registrationTime, "isPayer" to state.isPayer,
            "daysSinceInstall" to state.daysSinceInstall
        )
        // Every rule key must match. A key missing from the state, or null there, fails the whole
        // audience; an empty rules object matches.
        return rules.keys().asSequence().all { ruleMatches(rules.get(it), values[it]) }
    }

    private fun ruleMatches(rule: Any, value: Any?): Boolean = when {
        value == null -> false
        // Compares as strings, so the rule ["1", 2] accepts a level of either 1 or 2.
        rule is JSONArray -> (0 until rule.length()).any { rule.get(it).toString() == value.toString() }
        // Range bounds are inclusive and each is optional; for example, {"min": 18} accepts an age
        // of 18 and above. A value that is not a Number never matches a range.
        rule is JSONObject -> value is Number &&
            value.toDouble() >= rule.optDouble("min", Double.NEGATIVE_INFINITY) &&
            value.toDouble() <= rule.optDouble("max", Double.POSITIVE_INFINITY)
        else -> rule.toString() == value.toString()
    }

    /**
     * With a rule present, the event's type must equal the rule's type; a rule without a type
     * compares against the empty string from optString.
     */
    private fun eventMatches(rule: JSONObject?, event: EventObject?): Boolean =
        rule == null || event != null && event.type == rule.optString("type") &&
            (!rule.has("name") || event.name == rule.getString("name"))
}
