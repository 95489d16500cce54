package com.drabenex.xmediator.core.domain.core

/**
 * How a failed load is tried again: with delays in milliseconds growing by multiplier up to
 * maxDelay, or not at all.
 */
sealed class RetryLoadConfiguration {
    data class Enabled(
        val initialDelay: Int,
        val multiplier: Double,
        val maxDelay: Int,
    ) : RetryLoadConfiguration()

    object Disabled : RetryLoadConfiguration()
}
