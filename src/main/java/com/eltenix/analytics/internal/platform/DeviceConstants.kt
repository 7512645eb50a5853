package com.eltenix.analytics.internal.platform

/**
 * deviceId is the ODIN-1 value (SHA-1 hex of the Android ID); timeZoneOffset is in seconds.
 */
data class DeviceConstants(
    val androidId: String,
    val osVersion: String,
    val udid: String,
    val isRooted: Boolean,
    val language: String,
    val macAddress: String,
    val manufacturer: String,
    val model: String,
    val deviceId: String,
    val platform: String,
    val timeZoneOffset: Int,
    val userAgent: String,
)
