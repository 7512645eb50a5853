package app.experiments

/**
 * The registered user's data, merged into the audience by AbTestManager.updateAudience.
 */
data class UserData(
    val installTime: Long? = null,
    val country: String? = null,
    val appVersion: String? = null,
    val sdkVersion: String? = null,
    val paymentCount: Int? = null,
    val platform: String? = null,
    val gender: String? = null,
    val age: Int? = null,
    val cheaterStatus: Boolean? = null,
    val testerStatus: Boolean? = null,
    val registrationTime: Long? = null
)
