package com.drabenex.xmediator.core.domain.banner

/**
 * Counts time in steps until it reaches limit.
 */
class ElapsedTime(private val limit: Long, private val step: Long) {
    private var elapsed = 0L

    fun increase() {
        elapsed += step
    }

    fun completed(): Boolean = elapsed >= limit

    fun reset() {
        elapsed = 0L
    }
}
