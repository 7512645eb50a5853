package com.eltenix.analytics.internal.services.abtests

/**
 * The two A/B timers: the wait for the config and the wait for an experiment's activation.
 */
interface ITaskService {
    val configTask: ITimeoutTask
    val activationTask: ITimeoutTask
}

/** A timer that runs its action once holdUpTime seconds have passed, unless stopped first. */
interface ITimeoutTask {
    val isTimeoutValid: Boolean
    val holdUpTime: Double

    fun launchTask(onTimeout: () -> Unit)

    fun stopTask()
}
