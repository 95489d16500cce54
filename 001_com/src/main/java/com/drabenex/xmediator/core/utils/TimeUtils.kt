/*
 * Epoch-millisecond helpers for past moments, counted back from the current clock or from a given
 * Calendar.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import java.util.Calendar

private const val HOUR_IN_MILLIS = 1000L * 60 * 60

private val standardClockTimeProvider: StandardClockTimeProvider by lazy { StandardClockTimeProvider() }

/**
 * E.g. 2 gives now minus 7,200,000 ms.
 */
internal val epochHoursFromNow: (hoursAgo: Int) -> Long = { hoursAgo ->
    standardClockTimeProvider.nowInMilliseconds() - (hoursAgo * HOUR_IN_MILLIS)
}

internal fun Calendar.getEpochDaysFromNow(days: Int): Long {
    // Mutates the receiver, so two calls on one Calendar move it back twice.
    this.add(/* field = */ Calendar.DAY_OF_YEAR, /* amount = */ -days)
    return this.timeInMillis
}
