package com.eltenix.analytics.internal.services

/**
 * Requests to the A/B backend: the experiment config and the offers for the suitable experiments.
 */
interface IAbTestConfigService {
    fun receiveAbBackendOffers()

    fun receiveABConfig()
}
