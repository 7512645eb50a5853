package app.userlevel

/**
 * User-level info attached to the audience: the level, its begin time, the people (profile)
 * parameters and an optional balance.
 */
data class UserLevelInfo(
    val level: Int,
    val time: Long,
    val parameters: Map<String, Any>,
    val balance: Map<String, Long>?
)
