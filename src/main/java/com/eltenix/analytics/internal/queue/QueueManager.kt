package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * The SDK's serial "incoming" queue: tasks run one at a time, in order, on one background thread.
 */
object QueueManager {
    private val incoming = Executors.newSingleThreadExecutor { r ->
        Thread(r, "eltenix-incoming").apply { isDaemon = true }
    }

    fun runIncoming(task: () -> Unit) {
        incoming.execute {
            // A failing task is logged so the tasks behind it still run.
            try {
                task()
            } catch (e: Exception) {
                Logger.error("Queue task failed", e)
            }
        }
    }
}
