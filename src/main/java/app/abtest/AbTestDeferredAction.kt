/*
 * Actions with no arguments that AbTestManager hands to its task timers and to QueueManager, each
 * bound to one manager. ExperimentActivation decides what happens when an activation round stops
 * waiting for offers. ActivationTask and ActivationTaskStop cancel the involved experiment when
 * their timer expires, and ConfigurationTaskStop disposes the manager when the configuration timer
 * fires. Most paths end in AbTestManager.reset.
 */
package app.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

interface AbTestDeferredAction : () -> Unit {
    class AudienceUpdate(private val manager: AbTestManager) : AbTestDeferredAction {
        override fun invoke() {
            // No registration data is passed, so the registration-only audience fields are null
            // during this search.
            manager.updateAudience(null)
            manager.checkSuitableExperiments(null)
        }
    }

    class ExperimentActivation(private val manager: AbTestManager) :
        AbTestDeferredAction {
        override fun invoke() {
            val suitableExperiments = manager.suitableExperimentsService.suitableExperiments

            // With no suitable experiments nothing happens. While the activation timer is still
            // valid, offers are requested again. After it expires, failure is reported only if an
            // offer is still awaited.
            if (suitableExperiments.isNotEmpty()) {
                if (manager.taskService.activationTask.isTimeoutValid) {
                    manager.abTestConfigService.receiveAbBackendOffers()
                } else {
                    if (manager.offerAwaited) {
                        val e = Exception(
                            "[A/B-Test Module] Offer from eltenix not received within the allotted ${manager.taskService.activationTask.holdUpTime} seconds"
                        )

                        manager.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)

                        // The experiments are marked processed (the log calls them refused) before
                        // the manager is reset.
                        manager.suitableExperimentsService.markAsProcessed(suitableExperiments).also {
                            Logger.info("[A/B-Test Module] Suitable experiments [$suitableExperiments] marked as refused")
                        }
                        AbTestManager.reset(manager)
                    }
                }
            }
        }
    }

    class ExperimentActivationWithTask(private val manager: AbTestManager) : AbTestDeferredAction {
        override fun invoke() {
            // This defers ExperimentActivation to QueueManager's incoming queue instead of running
            // it inline.
            QueueManager.runIncoming(ExperimentActivation(manager))
        }
    }

    class ActivationTask(private val manager: AbTestManager) : AbTestDeferredAction {
        override fun invoke() {
            // This runs when the timer launched by checkSuitableExperiments expires. Any involved
            // experiment is marked processed and a warning is logged, and reset runs in either
            // case.
            val involvedExperiment = manager.involvedExperimentsService.tryLoadExperimentMarker()
            if (involvedExperiment != null) {
                manager.suitableExperimentsService.markAsProcessed(listOf(involvedExperiment.experimentId)).also {
                    Logger.warning(
                        "[A/B-Test Module] Involved experiment [${involvedExperiment.experimentId}] was cancelled.\n\tReason: time is over"
                    )
                }
            }

            AbTestManager.reset(manager)
        }
    }

    class ConfigurationTaskStop(private val manager: AbTestManager) : AbTestDeferredAction {
        override fun invoke() {
            // Once isDisposed is set, updateAudience and checkSuitableExperiments return at once
            // for this manager.
            manager.isDisposed = true
            manager.remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Failure)
        }
    }

    class ActivationTaskStop(private val manager: AbTestManager) : AbTestDeferredAction {
        override fun invoke() {
            // This is the timer action launched by applyInvolvedExperiment. It has the same
            // outcome as ActivationTask but logs errors, including an error when no marker is
            // found.
            val involvedExperiment = manager.involvedExperimentsService.tryLoadExperimentMarker()
            if (involvedExperiment != null) {
                Logger.error(
                    "[A/B-Test Module] Involved experiment [${involvedExperiment.experimentId}] was cancelled.\n" +
                        "\tReason: time is over"
                )
                manager.suitableExperimentsService.markAsProcessed(listOf(involvedExperiment.experimentId))
            } else {
                Logger.error("[A/B-Test Module] Init activation task error: involved experiment is loose")
            }

            AbTestManager.reset(manager)
        }
    }
}
