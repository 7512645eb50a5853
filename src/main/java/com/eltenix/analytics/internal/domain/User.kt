package com.eltenix.analytics.internal.domain

/**
 * An SDK user: the id the app gave (if any) on this device.
 */
class User(val userId: String?, val deviceId: String)
