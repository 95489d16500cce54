package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The SDK's log: each line goes to every appender that takes its level and category. The message
 * is built only when one of them does, and only once.
 */
object XMediatorLogger {

    /**
     * A set, so an appender equal to one already added is not added twice.
     */
    private val appenders: MutableSet<LoggingAppender> = CopyOnWriteArraySet()

    fun addLoggingAppender(appender: LoggingAppender) {
        appenders.add(appender)
    }

    fun debug(category: Category = Category.default, message: () -> String) =
        log(Level.DEBUG, category, message)

    fun info(category: Category = Category.default, message: () -> String) =
        log(Level.INFO, category, message)

    fun warning(category: Category = Category.default, message: () -> String) =
        log(Level.WARN, category, message)

    fun error(category: Category = Category.default, message: () -> String) =
        log(Level.ERROR, category, message)

    private fun log(level: Level, category: Category, message: () -> String) {
        val takers = appenders.filter { it.isLoggable(level, category) }
        if (takers.isEmpty()) return
        val text = message()
        takers.forEach { it.log(level, category, text) }
    }
}
