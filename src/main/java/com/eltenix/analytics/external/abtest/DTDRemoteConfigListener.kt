package com.eltenix.analytics.external.abtest

/**
 * Implemented by the app to hear how the A/B remote config is received and changed.
 */
interface DTDRemoteConfigListener {
    fun onReceived(result: DTDRemoteConfigReceiveResult)

    fun onPrepareToChange()

    fun onChanged(result: DTDRemoteConfigChangeResult, ex: Exception? = null)
}
