/*
 * Turns app calls into analytics events. initialize reads the backend URL from manifest meta-data
 * and builds a ServicesFactory, an EventController over its report service and an AbTestManager
 * linked both ways with the factory. It then publishes the controller and the factory in volatile
 * fields. Each tracking method goes through track, which wraps its arguments in an EventObject and
 * posts the controller's handle to the incoming queue. levelUp also posts a user-level update and
 * an audience update. Calls made before initialize only log a warning.
 */
package com.eltenix.analytics.external.analytics

import android.content.Context
import app.abtest.AbTestDeferredAction
import app.abtest.AbTestManager
import app.di.RepositoryContainer
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.abtests.UserConfigService
import device.info.DeviceInfoHolder

/**
 * The analytics SDK's public entry. Each call becomes an event handled on the incoming queue; calls
 * made before initialize are dropped.
 */
object DTDAnalytics {
    /**
     * Manifest meta-data naming the backend's base URL; without it, events stay buffered.
     */
    private const val BACKEND_URL_KEY = "com.eltenix.analytics.BACKEND_URL"

    /**
     * It is assigned after eventController, so a reader that sees it non-null (as
     * EventsRouter.isInit does) also sees a controller.
     */
    @Volatile
    internal var servicesFactory: ServicesFactory? = null

    /**
     * track reads this once into a local, so a concurrent initialize cannot swap the controller
     * partway through a call.
     */
    @Volatile
    internal var eventController: EventController? = null

    /**
     * Builds the core for this app key; a later call rebuilds it (with the then current setting).
     * The listener hears the A/B results, those of start-up included.
     */
    @JvmOverloads
    fun initialize(appKey: String, context: Context, remoteConfigListener: DTDRemoteConfigListener? = null) {
        // The application context is used, so a passed Activity is not what the services keep.
        val app = context.applicationContext
        // A missing meta-data bundle or key gives null; a URL ending in "/" or "//" loses every
        // trailing slash.
        val baseUrl = app.applicationInfo.metaData?.getString(BACKEND_URL_KEY)?.trimEnd('/')
        val deviceInfo = DeviceInfoHolder(RepositoryContainer(app))
        val factory = ServicesFactory(app, appKey, baseUrl, deviceInfo)
        val controller = EventController(factory.reportService)
        // The manager and the factory are linked before either is published, so a task that
        // reaches the manager through the factory finds it set.
        val manager = AbTestManager(factory, controller)
        manager.remoteConfigListener = remoteConfigListener
        factory.abTestManager = manager
        // This order (controller first, then factory) is what the servicesFactory check relies on.
        eventController = controller
        servicesFactory = factory
        Logger.info("Analytics initialised, backend: ${baseUrl ?: "none"}")
        // As for a new user: a stored experiment marker is applied again and confirmed by a new
        // offer; without one, experiments are searched now and on later events.
        QueueManager.runIncoming {
            // This runs on the incoming queue, not on the caller's thread, so initialize returns
            // before the experiment lookup is done.
            manager.refreshExperiments()
            val marker = manager.involvedExperimentsService.tryLoadExperimentMarker()
            if (marker != null) {
                manager.applyInvolvedExperiment(marker)
                manager.abTestConfigService.receiveAbBackendOffers()
            } else {
                manager.checkOnNextEvent()
            }
        }
    }

    /**
     * The applied A/B parameters: the involved group's, or empty.
     */
    fun getRemoteConfigParameters(): Map<String, Any?> =
        (servicesFactory?.userConfigService as? UserConfigService)?.parameters ?: emptyMap()

    /**
     * The timestamp defaults to the call time, not the time the queue handles the event; the push
     * reports pass their own.
     */
    internal fun track(
        type: String,
        name: String?,
        parameters: Map<String, Any?>,
        timestamp: Long = System.currentTimeMillis()
    ) {
        val controller = eventController
        // Without a controller the event is dropped, not buffered for later.
        if (controller == null) {
            Logger.warning("$type not sent: DTDAnalytics is not initialized")
            return
        }
        val event = EventObject(type, name, parameters, timestamp)
        // The event is built on the caller's thread; only handling is queued.
        QueueManager.runIncoming { controller.handle(event) }
    }

    @JvmOverloads
    fun levelUp(level: Int, balance: Map<String, Long>? = null) {
        // The factory is read once before track, so the follow-up tasks use the same factory even
        // if initialize runs again.
        val factory = servicesFactory
        track("levelUp", null, mapOf("level" to level, "balance" to balance))
        // The level update and the audience update are posted as two tasks after the event's task;
        // with no factory, only the dropped event's warning happens.
        factory?.let {
            QueueManager.runIncoming { it.userService.userLevel = level }
            it.abTestManager?.let { manager -> QueueManager.runIncoming(AbTestDeferredAction.AudienceUpdate(manager)) }
        }
    }

    @JvmOverloads
    fun startProgressionEvent(name: String, parameters: DTDStartProgressionEventParameters? = null) {
        // Only the source is sent, and it is null when no parameters are given.
        track("startProgressionEvent", name, mapOf("source" to parameters?.b))
    }

    fun finishProgressionEvent(name: String, parameters: DTDFinishProgressionEventParameters) {
        // Unset fields of the parameters object go out as null values.
        track(
            "finishProgressionEvent", name,
            mapOf(
                "successfulCompletion" to parameters.a,
                "duration" to parameters.duration,
                "spent" to parameters.spent
            )
        )
    }

    fun customEvent(name: String, parameters: DTDCustomEventParameters) {
        // allParameters is a copy, so adding to the parameters object after this call does not
        // change the queued event.
        track("customEvent", name, parameters.allParameters)
    }

    fun currentBalance(balance: Map<String, Long>) {
        track("currentBalance", null, mapOf("balance" to balance))
    }

    fun currencyAccrual(currency: String, amount: Int, source: String, type: DTDAccrualType) {
        // The accrual type is sent by enum name, for example "Bought".
        track(
            "currencyAccrual", null,
            mapOf("currency" to currency, "amount" to amount, "source" to source, "accrualType" to type.name)
        )
    }

    fun virtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        amount: Int,
        price: Int,
        currency: String
    ) {
        track(
            "virtualCurrencyPayment", null,
            mapOf(
                "purchaseId" to purchaseId, "purchaseType" to purchaseType, "amount" to amount,
                "price" to price, "currency" to currency
            )
        )
    }

    fun realCurrencyPayment(orderId: String, price: Double, productId: String, currencyCode: String) {
        track(
            "realCurrencyPayment", null,
            mapOf("orderId" to orderId, "price" to price, "productId" to productId, "currencyCode" to currencyCode)
        )
    }
}
