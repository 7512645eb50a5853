package app.experiments

import app.targeting.ExperimentMarker

/**
 * The backend's offer reply: one marker (experiment, group and its parameters) per offered experiment.
 */
data class OfferConfig(val markers: List<ExperimentMarker>)
