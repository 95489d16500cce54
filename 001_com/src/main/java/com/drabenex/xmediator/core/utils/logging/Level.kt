package com.drabenex.xmediator.core.utils.logging

import android.util.Log

/**
 * Log levels; verbosity is the android.util.Log priority, so a lower verbosity logs more.
 */
enum class Level(val verbosity: Int) {
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
}
