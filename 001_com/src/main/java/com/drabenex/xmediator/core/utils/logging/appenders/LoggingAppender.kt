package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * An output of XMediatorLogger.
 */
interface LoggingAppender {
    /**
     * Whether this appender takes lines of this level and category; all by default.
     */
    fun isLoggable(level: Level, category: Category): Boolean = true

    fun log(level: Level, category: Category, message: String)
}
