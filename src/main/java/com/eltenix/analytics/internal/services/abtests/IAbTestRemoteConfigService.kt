package com.eltenix.analytics.internal.services.abtests

/**
 * Storage of the experiments and of their per-user state.
 */
interface IAbTestRemoteConfigService {
    val userProperties: AbUserProperties?

    fun deleteExpiredExperiments()

    fun deleteInactiveExperimentsState(ids: List<String>)

    fun createExperimentState()
}

/** The user's A/B properties: the group of the experiment the user is in. */
class AbUserProperties(val group: String?)
