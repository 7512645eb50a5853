/*
 * Holds the app's version, package, installer and SDK details as one value.
 */
package com.eltenix.analytics.internal.platform

data class ApplicationData(
    val versionName: String,
    val packageName: String,
    val versionCode: Long,
    val installerPackageName: String,
    val sdkVersion: String,
    val sdkCode: Long,
    val engine: String,
)
