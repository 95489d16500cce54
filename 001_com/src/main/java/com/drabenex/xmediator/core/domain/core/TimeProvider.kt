package com.drabenex.xmediator.core.domain.core

import android.os.SystemClock

interface TimeProvider {
    fun nowInMilliseconds(): Long
}

/**
 * Wall-clock time since the epoch.
 */
class StandardClockTimeProvider : TimeProvider {
    override fun nowInMilliseconds(): Long = System.currentTimeMillis()
}

/**
 * Milliseconds since boot, not counting deep sleep: it never jumps when the user sets the clock.
 */
class UptimeClockTimeProvider : TimeProvider {
    override fun nowInMilliseconds(): Long = SystemClock.uptimeMillis()
}
