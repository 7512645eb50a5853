package app.queue

import app.abtest.AbTestManager
import app.experiments.OfferConfig

/**
 * Processes the backend's offer on the SDK's queue: the first offered group's marker is stored and
 * set on outgoing events, offerAwaited is cleared, the group's parameters are applied (telling the
 * listener; an offer confirming the stored marker was applied already) and reporting resumes. An
 * offer arriving after the activation time is ignored.
 */
class OfferTask(
    private val kind: Int,
    private val manager: AbTestManager,
    private val config: OfferConfig
) : () -> Unit {
    override fun invoke() {
        val activationTask = manager.taskService.activationTask
        val marker = config.markers.firstOrNull()
        if (marker == null || !activationTask.isTimeoutValid) return

        manager.offerAwaited = false
        activationTask.stopTask()
        manager.suitableExperimentsService.apply { markAsProcessed(suitableExperiments) }
        val stored = manager.involvedExperimentsService.tryLoadExperimentMarker()
        manager.involvedExperimentsService.cacheExperimentMarker(marker)
        manager.eventController.setExperimentMarker(marker)

        if (marker != stored) {
            manager.applyRemoteConfig(marker)
        }
        // A refused experiment has already resumed reporting.
        if (manager.involvedExperimentsService.isMarkedExperimentFound) {
            manager.resumeReporting()
        }
    }
}
