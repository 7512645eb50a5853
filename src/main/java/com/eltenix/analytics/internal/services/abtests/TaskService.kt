/*
 * Provides two TimeoutTask timers whose delays are read from the stored config at each launch,
 * falling back to ten seconds. A timer runs its action on the SDK's serial queue. A per-launch
 * token lets the action run only if its own launch has not been stopped or replaced in the
 * meantime.
 */
package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The config and activation timers; their hold-up times come from the stored config's
 * `configHoldUpTime` and `activationHoldUpTime`.
 */
class TaskService(private val factory: ServicesFactory) : ITaskService {
    private val store by lazy { AbStore(factory.context) }

    override val configTask: ITimeoutTask = TimeoutTask { store.holdUpTime("configHoldUpTime") }
    override val activationTask: ITimeoutTask = TimeoutTask { store.holdUpTime("activationHoldUpTime") }
}

/** Runs the action on the SDK's queue once holdUpTime seconds have passed, unless stopped first. */
class TimeoutTask(private val time: () -> Double) : ITimeoutTask {
    private var future: ScheduledFuture<*>? = null
    private var launched: Any? = null

    override val holdUpTime: Double
        get() = time()

    override val isTimeoutValid: Boolean
        /**
         * False after stopTask, and also once the wait has elapsed, even if the queued action has
         * not run yet.
         */
        @Synchronized get() = launched != null && future?.isDone == false

    @Synchronized
    override fun launchTask(onTimeout: () -> Unit) {
        stopTask()
        val token = Any()
        launched = token
        // The delay is read once, at launch; for example, a holdUpTime of 2.5 gives 2500 ms.
        future = timer.schedule({
            // The token check runs on the queue, so a stop or relaunch made after the timer fired,
            // but before this runs, still suppresses the stale action.
            QueueManager.runIncoming { if (expire(token)) onTimeout() }
        }, (holdUpTime * 1000).toLong(), TimeUnit.MILLISECONDS)
    }

    @Synchronized
    override fun stopTask() {
        future?.cancel(false)
        future = null
        launched = null
    }

    @Synchronized
    private fun expire(token: Any): Boolean = (launched === token).also { if (it) launched = null }

    private companion object {
        val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "abtest-timer").apply { isDaemon = true } }
    }
}
