package com.drabenex.xmediator.core.utils.logging.appenders

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * Writes every line to Logcat under the tag "XMediator", with its category in brackets.
 */
class LocalLoggingAppender : LoggingAppender {
    override fun log(level: Level, category: Category, message: String) {
        Log.println(level.verbosity, TAG, "[${category.marker}] $message")
    }

    /**
     * All local appenders are alike, so the logger keeps only one.
     */
    override fun equals(other: Any?): Boolean = other is LocalLoggingAppender

    override fun hashCode(): Int = TAG.hashCode()

    private companion object {
        const val TAG = "XMediator"
    }
}
