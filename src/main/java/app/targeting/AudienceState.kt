/*
 * Audience facts: the constructor values are fixed when the state is built, while the mutable
 * fields stay null (isPayer false) until set.
 */
package app.targeting

import app.userlevel.UserLevelInfo

/**
 * What is known of the user, matched against each experiment's audience rules.
 */
class AudienceState(
    val screenInches: Double,
    val group: String?,
    val language: String,
    val userLevel: Int,
    val levelInfo: UserLevelInfo
) {
    /**
     * These fields share the names and types of UserData's, so a merge copies them one for one.
     */
    var installTime: Long? = null
    var country: String? = null
    var appVersion: String? = null
    var sdkVersion: String? = null
    var paymentCount: Int? = null
    var platform: String? = null
    var gender: String? = null
    var age: Int? = null
    var cheaterStatus: Boolean? = null
    var testerStatus: Boolean? = null
    var registrationTime: Long? = null
    var isPayer: Boolean = false
    var daysSinceInstall: Long? = null
}
