/*
 * Checks that XMediatorLogger passes each line only to the appenders whose isLoggable accepts its
 * level and category, and builds the message lazily. Recorder accepts one category and levels of
 * at least its lowest verbosity, and records "LEVEL message" for each line in order. Two recorders
 * with different lowest levels share a category, and a third category goes to neither.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import org.junit.Assert.assertEquals
import org.junit.Test

class XMediatorLoggerTest {

    private class Recorder(private val lowest: Level, private val category: Category) : LoggingAppender {
        val lines = mutableListOf<String>()

        /**
         * With lowest WARN, ERROR is taken and DEBUG is not, as the expected lines show; a line
         * from another category is always refused.
         */
        override fun isLoggable(level: Level, category: Category) =
            level.verbosity >= lowest.verbosity && category == this.category

        override fun log(level: Level, category: Category, message: String) {
            lines += "$level $message"
        }
    }

    @Test
    fun eachLineReachesOnlyTheAppendersThatTakeItsLevelAndCategory() {
        val category = Category("LOGGER-TEST")
        val warnings = Recorder(Level.WARN, category)
        val everything = Recorder(Level.DEBUG, category)
        XMediatorLogger.addLoggingAppender(warnings)
        XMediatorLogger.addLoggingAppender(everything)
        // Counts how many times a message lambda runs.
        var built = 0

        XMediatorLogger.debug(category) { built++; "loading" }
        XMediatorLogger.error(category) { built++; "failed" }
        // No registered appender takes this category.
        XMediatorLogger.error(Category("OTHER")) { built++; "elsewhere" }

        assertEquals(listOf("ERROR failed"), warnings.lines)
        assertEquals(listOf("DEBUG loading", "ERROR failed"), everything.lines)
        // Built once for two appenders, and not at all for a line no appender takes.
        assertEquals(2, built)
    }
}
