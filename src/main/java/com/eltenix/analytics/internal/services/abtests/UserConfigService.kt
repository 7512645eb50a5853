package com.eltenix.analytics.internal.services.abtests

import app.targeting.ExperimentMarker
import com.eltenix.analytics.internal.core.ServicesFactory

/**
 * Keeps the remote config values: empty by default, the involved group's parameters once applied.
 */
class UserConfigService(private val factory: ServicesFactory) : IUserConfigService {
    private val store by lazy { AbStore(factory.context) }

    /** The current remote config values. */
    val parameters: Map<String, Any?>
        get() = store.parameters

    override fun clearRemoteConfigParameters() {
        store.parameters = emptyMap()
    }

    /** Applies the group's parameters; false when there are none or one is not a plain value. */
    override fun toRemoteConfigParameters(experiment: ExperimentMarker): Boolean {
        val parameters = experiment.parameters
        if (parameters.isEmpty() || parameters.values.any { it !is String && it !is Number && it !is Boolean }) {
            return false
        }
        store.parameters = parameters
        return true
    }
}
