/*
 * Checks that registering LocalLoggingAppender twice still writes each warning once to logcat,
 * tagged "XMediator", at warning priority and formatted as "[category] text".
 */
package com.drabenex.xmediator.core.utils.logging

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LocalLoggingAppenderTest {

    @Test
    fun localLogsGoToLogcatOnceHoweverOftenTheyAreSwitchedOn() {
        XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        // The second registration of an equal appender must not double the output.
        XMediatorLogger.addLoggingAppender(LocalLoggingAppender())

        XMediatorLogger.warning(Category("LOCAL-TEST")) { "no fill" }

        // Only lines with this test's category and text are counted, so lines logged elsewhere
        // through the global logger don't disturb the count.
        val lines = ShadowLog.getLogsForTag("XMediator").filter { it.msg == "[LOCAL-TEST] no fill" }
        assertEquals(1, lines.size)
        // A warning maps to Log.WARN.
        assertEquals(Log.WARN, lines[0].type)
    }
}
