package com.drabenex.xmediator.healthcheck

import java.util.Calendar

/** Get the epoch days in millis subtracting the given amount of days to [Calendar] */
internal fun Calendar.getEpochDaysFromNow(days: Int): Long {
    // Moves this Calendar itself back; for example, days = 7 gives the time one week earlier.
    add(Calendar.DAY_OF_YEAR, -days)
    return this.timeInMillis
}
