/*
 * Callbacks of one argument that pass events, user changes, errors and offers into an
 * AbTestManager, each bound to the manager it was built with. Most of them forward to
 * checkSuitableExperiments, and the manager installs some of them as the event controller's
 * provider: FinaliseExperiment in reset and ExperimentCheck in checkOnNextEvent. ConfigurationTask
 * and UserRegistered act only when no experiment marker is stored. NewUser tears down the previous
 * user's experiment state before it reloads configuration.
 */
package app.abtest

import app.experiments.OfferConfig
import app.experiments.UserData
import app.queue.OfferTask
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Each callback is a plain Kotlin function (T) -> Unit, so it can be passed anywhere such a
 * function is expected.
 */
interface AbTestCallback<T : Any> : (T) -> Unit {
    class NewEvent(private val manager: AbTestManager) : AbTestCallback<EventObject> {
        override fun invoke(event: EventObject) {
            manager.checkSuitableExperiments(event)
        }
    }

    class ExperimentCheck(private val manager: AbTestManager) :
        AbTestCallback<EventObject> {
        override fun invoke(event: EventObject) {
            manager.checkSuitableExperiments(event)
        }
    }

    class DisposeExperiments(private val manager: AbTestManager) : AbTestCallback<List<String>> {
        override fun invoke(ids: List<String>) {
            // The ids go straight to the remote-config service, which deletes the state it keeps
            // for experiments that are no longer active.
            manager.abTestRemoteConfigService.deleteInactiveExperimentsState(ids)
        }
    }

    class FinaliseExperiment(private val manager: AbTestManager) : AbTestCallback<EventObject> {
        override fun invoke(event: EventObject) {
            manager.checkSuitableExperiments(event)
        }
    }

    class ConfigurationTask(private val manager: AbTestManager) : AbTestCallback<Exception> {
        override fun invoke(exception: Exception) {
            // The failure is handled only while no experiment is involved. Once a marker exists,
            // the exception is neither logged nor reported, and the running experiment is not
            // reset.
            if (manager.involvedExperimentsService.tryLoadExperimentMarker() == null) {
                Logger.error("", exception)
                manager.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                AbTestManager.reset(manager)
            }
        }
    }

    class OfferAwaited(private val manager: AbTestManager) : AbTestCallback<OfferConfig> {
        override fun invoke(config: OfferConfig) {
            // The offer is not applied here. It is wrapped in an OfferTask and handed to
            // QueueManager as incoming work.
            QueueManager.runIncoming(OfferTask(1, manager, config))
        }
    }

    class UserRegistered(private val manager: AbTestManager) : AbTestCallback<UserData> {
        override fun invoke(userData: UserData) {
            // The audience is rebuilt from the registration data first, so the search that follows
            // matches against the new country, version, payment and other fields. The search is
            // skipped when a marker already exists.
            manager.updateAudience(userData)
            if (manager.involvedExperimentsService.tryLoadExperimentMarker() == null) {
                manager.checkSuitableExperiments(null)
            }
        }
    }

    class NewUser(private val manager: AbTestManager) : AbTestCallback<User> {
        override fun invoke(prevUser: User) {
            // Nothing happens unless a listener is attached and user counting is enabled.
            if (
                manager.remoteConfigListener != null &&
                manager.projectService.isUserCounting &&
                manager.remoteConfigListener != null
            ) {
                // The order is: stop the activation timer, drop the audience marks and the
                // controller's marker and provider, forget the cached marker and the temporary
                // processed list, stop the active experiment, and create fresh state. Only then
                // does refreshExperiments reload configuration.
                manager.taskService.activationTask.stopTask()

                manager.suitableExperimentsService.removeAudienceCheckMarks()
                manager.eventController.setExperimentMarker(null)

                manager.eventController.setEventProvider(null)

                manager.involvedExperimentsService.cacheExperimentMarker(null)
                manager.suitableExperimentsService.clearTemporaryProcessedExperiments()
                manager.involvedExperimentsService.stopActiveExperiment()

                manager.abTestRemoteConfigService.createExperimentState()

                manager.refreshExperiments()

                // If a marker exists after the refresh, that experiment is applied directly
                // instead of being searched for.
                val involvedExperiment = manager.involvedExperimentsService.tryLoadExperimentMarker()
                if (involvedExperiment != null) {
                    manager.applyInvolvedExperiment(involvedExperiment)
                } else {
                    // If the previous user had an involved group, its remote-config values are
                    // cleared and the listener is told of a successful change, so the app sees the
                    // cleared values.
                    if (manager.involvedExperimentsService.isUserHasInvolvedGroup(prevUser)) {
                        manager.userConfigService.clearRemoteConfigParameters()
                        manager.remoteConfigListener?.onPrepareToChange()
                        manager.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Success)
                    }
                    // This searches once now, then keeps searching on later events through
                    // ExperimentCheck.
                    manager.checkOnNextEvent()
                }
            }
        }
    }
}
