package app.targeting

/**
 * The stored record of the experiment group the user is in, with that group's parameters.
 */
data class ExperimentMarker(
    val experimentId: Long,
    val group: String,
    val parameters: Map<String, Any?>
)
