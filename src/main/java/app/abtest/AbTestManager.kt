/*
 * Coordinates A/B experiments within the analytics event flow. It builds the user's audience,
 * searches for suitable experiments on events, pauses report sending while an experiment is set
 * up, and applies or refuses the experiment's remote configuration. The services come from
 * ServicesFactory and are public, and the callback and deferred-action classes drive them
 * directly. A round starts in checkSuitableExperiments, which freezes the event, stops reporting,
 * starts the activation timer and requests offers. It ends through applyRemoteConfig,
 * refuseExperiments or reset, which restart reporting.
 */
package app.abtest

import app.experiments.UserData
import app.targeting.AudienceState
import app.targeting.ExperimentMarker
import app.userlevel.UserLevelInfo
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.services.IAbTestConfigService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.abtests.IAbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IInvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.ISuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.ITaskService
import com.eltenix.analytics.internal.services.abtests.IUserConfigService
import kotlin.math.floor

/**
 * The constructor takes the concrete EventController but exposes it only as IEventController.
 */
class AbTestManager(
    servicesFactory: ServicesFactory,
    eventController: EventController
) {

    /**
     * Every call to the listener uses ?., so with no listener set the notifications are skipped,
     * and NewUser does nothing at all.
     */
    var remoteConfigListener: DTDRemoteConfigListener? = null
    /**
     * Once this is true, updateAudience and checkSuitableExperiments return without doing
     * anything.
     */
    var isDisposed: Boolean = false

    val eventController: IEventController = eventController
    val abTestConfigService: IAbTestConfigService = servicesFactory.abTestConfigService
    val abTestRemoteConfigService: IAbTestRemoteConfigService = servicesFactory.abTestRemoteConfigService
    val involvedExperimentsService: IInvolvedExperimentsService = servicesFactory.involvedExperimentsService
    val suitableExperimentsService: ISuitableExperimentsService = servicesFactory.suitableExperimentsService
    val userConfigService: IUserConfigService = servicesFactory.userConfigService
    val taskService: ITaskService = servicesFactory.taskService
    val reportService: IReportService = servicesFactory.reportService
    val userService: IUserService = servicesFactory.userService
    val projectService: IProjectService = servicesFactory.projectService
    val peopleService: IPeopleService = servicesFactory.peopleService

    /**
     * Set at each activation round, cleared by its offer; ExperimentActivation reports a timeout
     * failure only while this is set.
     */
    var offerAwaited: Boolean = true

    companion object {
        @JvmStatic
        fun reset(manager: AbTestManager) {
            manager.userConfigService.clearRemoteConfigParameters()
            manager.involvedExperimentsService.clearExperimentMarker()

            manager.eventController.setEventProvider(AbTestCallback.FinaliseExperiment(manager))
            manager.resumeReporting()
        }
    }

    fun updateAudience(userData: UserData?) {
        if (isDisposed) return

        val currentLevel = userService.userLevel
        val levelInfo = UserLevelInfo(currentLevel, 0L, peopleService.getParameters(true), null)

        val screenInches   = projectService.deviceResolution.screenInches
        val language       = projectService.deviceConstants.language
        // The group is null when no user properties are stored.
        val group          = abTestRemoteConfigService.userProperties?.group
        val userLevel      = userService.userLevel

        // Registration-only fields are copied from userData and stay null when it is null, as in
        // AudienceUpdate and refreshExperiments.
        val audience = AudienceState(
            screenInches, group, language, userLevel,
            levelInfo
        ).also {
            it.installTime = userData?.installTime
            it.country = userData?.country
            it.appVersion = userData?.appVersion
            it.sdkVersion = userData?.sdkVersion
            it.paymentCount = userData?.paymentCount
            it.platform = userData?.platform
            it.gender = userData?.gender
            it.age = userData?.age
            it.cheaterStatus = userData?.cheaterStatus
            it.testerStatus = userData?.testerStatus
            it.registrationTime = userData?.registrationTime
        }

        // isPayer is set only for a count above zero; a null or zero count leaves it untouched.
        if (audience.paymentCount != null && audience.paymentCount!! > 0) {
            audience.isPayer = true
        }

        if (audience.installTime != null) {
            // whole days passed since the install time
            val installed =
                audience.installTime!!
            // For example, an install 1.5 days ago gives 129,600,000 ms / 8.64E7 = 1.5, which
            // floors to 1. An install time half a day in the future floors to -1.
            audience.daysSinceInstall =
                floor((System.currentTimeMillis() - installed) / 8.64E7).toLong()
        }

        suitableExperimentsService.apply {
            removeAudienceCheckMarks()
            updateActiveAudienceState(audience)
        }
    }

    fun checkSuitableExperiments(event: EventObject?) {
        // The method returns early once disposed or once a marked experiment is found, so further
        // events do not start a new round.
        if (isDisposed || involvedExperimentsService.isMarkedExperimentFound) {
            return
        }

        val experiments = suitableExperimentsService.searchSuitableExperiments(event)
        // Results are acted on only while report sending is enabled and at least one experiment
        // matched.
        if (eventController.isReportSendingEnable && experiments.isNotEmpty()) {
            Logger.info("[A/B-Test Module] Suitable experiment is found!")

            if (event != null) {
                // The triggering event is frozen and the buffered events are flushed before
                // sending stops. Only after that is the provider cleared and the experiments
                // recorded.
                eventController.freezeEvent(event)
            }

            reportService.sendBufferedEvents()
            eventController.stopReportSending()
            eventController.setEventProvider(null)

            suitableExperimentsService.addSuitableExperiments(experiments)

            // A configuration timer that is still running is stopped, and the listener is told
            // that configuration was received.
            if (taskService.configTask.isTimeoutValid) {
                taskService.configTask.stopTask()
                remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }

            remoteConfigListener?.onPrepareToChange()

            // The activation timer starts before offers are requested; on expiry ActivationTask
            // cancels and resets. Each round awaits its own offer.
            offerAwaited = true
            taskService.activationTask.launchTask(AbTestDeferredAction.ActivationTask(this))

            abTestConfigService.receiveAbBackendOffers()
        }
    }

    /**
     * This is used when a marker already exists. Reporting stops, the configuration timer is
     * replaced by an activation timer that runs ActivationTaskStop, and the listener gets receive
     * success and prepare-to-change before the config is applied.
     */
    fun applyInvolvedExperiment(experiment: ExperimentMarker) {
        eventController.stopReportSending()
        taskService.apply {
            configTask.stopTask()
            activationTask.launchTask(AbTestDeferredAction.ActivationTaskStop(this@AbTestManager))
        }

        remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        remoteConfigListener?.onPrepareToChange()

        applyRemoteConfig(experiment)
    }

    fun refuseExperiments(ids: List<Long>) {
        // This does the same cleanup as reset, and also stops the activation timer, marks the ids
        // processed and clears the controller's experiment marker.
        taskService.activationTask.stopTask()

        suitableExperimentsService.markAsProcessed(ids)
        eventController.setExperimentMarker(null)
        userConfigService.clearRemoteConfigParameters()
        involvedExperimentsService.clearExperimentMarker()

        eventController.setEventProvider(AbTestCallback.FinaliseExperiment(this))
        resumeReporting()
    }

    fun applyRemoteConfig(experiment: ExperimentMarker) {
        // A false result refuses the experiment first, so by the time the listener receives the
        // failure, the parameters are already cleared.
        if (userConfigService.toRemoteConfigParameters(experiment)) {
            remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Success)
        } else {
            val exception = Exception(
                "[A/B-Test Module] Involved experiment [${experiment.experimentId}] was cancelled.\n" +
                    "\tReason: remote configuration intersection error"
            )

            refuseExperiments(listOf(experiment.experimentId))
            remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
        }
    }

    /**
     * The configuration timer is launched only when it is not already valid and its hold-up time
     * is above zero. A hold-up time of 0.0 therefore leaves ConfigurationTaskStop unscheduled.
     */
    fun refreshExperiments() {
        abTestRemoteConfigService.deleteExpiredExperiments()

        updateAudience(null)

        abTestConfigService.receiveABConfig()

        val configTask = taskService.configTask

        if (configTask.isTimeoutValid) {
            return
        }

        val holdUpTime = configTask.holdUpTime

        if (holdUpTime > 0.0) {
            configTask.launchTask(AbTestDeferredAction.ConfigurationTaskStop(this))
        }
    }

    fun resumeReporting() {
        // The frozen event is cleared before sending restarts, and the buffer is flushed last.
        eventController.clearFreezedEvent()
        eventController.startReportSending()
        reportService.sendBufferedEvents()
    }

    fun checkOnNextEvent() {
        // This searches once immediately with no event, then installs ExperimentCheck so each
        // later event triggers a search.
        checkSuitableExperiments(null)

        eventController.setEventProvider(AbTestCallback.ExperimentCheck(this))
    }
}
