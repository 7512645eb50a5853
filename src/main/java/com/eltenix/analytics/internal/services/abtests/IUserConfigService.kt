package com.eltenix.analytics.internal.services.abtests

import app.targeting.ExperimentMarker

/**
 * The remote config values: defaults (empty) or the involved group's parameters.
 */
interface IUserConfigService {
    fun clearRemoteConfigParameters()

    fun toRemoteConfigParameters(experiment: ExperimentMarker): Boolean
}
