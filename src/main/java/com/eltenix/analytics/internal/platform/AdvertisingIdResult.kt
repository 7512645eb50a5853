/*
 * Represents the result of reading the advertising ID. It is either one success case carrying the
 * token and the limit-ad-tracking flag, or one of six failure objects naming why the read failed.
 */
package com.eltenix.analytics.internal.platform

/**
 * The device's advertising ID, or why it could not be read.
 */
sealed class AdvertisingIdResult {
    data class AdvertisingId(val token: String?, val limitAdTrackingEnabled: Boolean) : AdvertisingIdResult()

    data object GooglePlayServiceConnectionFailed : AdvertisingIdResult()

    data object CalledOnMainThread : AdvertisingIdResult()

    data object GooglePlayNotInstalled : AdvertisingIdResult()

    data object GooglePlayRecoverableError : AdvertisingIdResult()

    data object AdvertisingIdClientLibraryNotFound : AdvertisingIdResult()

    data object UnhandledException : AdvertisingIdResult()
}
