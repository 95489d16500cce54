/*
 * Schedules retries with exponential backoff on a visibility-aware timer.
 */
package com.drabenex.xmediator.core.domain.core

internal class RetryLoad(
    private val configuration: RetryLoadConfiguration,
    private val timer: AppVisibilityAwareTimer
) {
    private var currentDelay: Long = 0

    operator fun invoke(callback: () -> Unit) {
        computeNextDelay()
        timer.schedule(currentDelay, callback)
    }

    /**
     * The delay is capped at maxDelay. For example, an initial delay of 1000, multiplier 2 and max
     * 5000 give 1000, 2000, 4000, 5000, 5000.
     */
    private fun computeNextDelay() {
        currentDelay =
            if (currentDelay == 0L) configuration.initialDelay
            else currentDelay * configuration.multiplier
        currentDelay = kotlin.math.min(currentDelay, configuration.maxDelay)
    }

    /**
     * Cancels any pending retry so the next call starts from initialDelay again.
     */
    fun reset() {
        timer.cancel()
        currentDelay = 0
    }
}
