/*
 * Each test configures a new MediationBackendServer with a chosen list of toggles in the init
 * answer and initializes the SDK. It then writes lines through XMediatorLogger and reads what
 * LogCollectorServer received. The toggles set a level, a category filter and a disable switch.
 * The second test also checks the session id after the app comes back from more than 30 minutes in
 * the background.
 */
package com.drabenex.xmediator.core.domain.papertrail

import android.os.Looper
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import server.LogCollectorServer
import server.MediationBackendServer

/** Job: log lines that the init answer's remote-logging toggles let through reach the log collector; none while disabled. */
@RunWith(RobolectricTestRunner::class)
class RemoteLoggingTest {
    private val controller = SdkHost.activity()
    private val activity: android.app.Activity = controller.get()
    private val collector = LogCollectorServer.start()

    /**
     * Replaces the toggles array in DEFAULT_CONFIG's init answer, starts a server with it and
     * initializes again. A second call therefore applies new toggles.
     */
    private fun initialize(vararg toggles: String) {
        SdkHost.backend(JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText()).apply {
            getJSONObject("init").put("toggles", JSONArray(toggles))
        }.toString())
        SdkHost.initialize(activity)
    }

    @Test
    fun linesOfTheLevelAndCategoryTheInitAnswerEnablesArePosted() {
        initialize("xmediator_x3m_remote_logging_enabled", "remote_level_info", "xmediator_remote_logging_disabled")
        // remote_logging_disabled stops even an error line from being posted.
        XMediatorLogger.error(Category.init) { "while disabled" }

        // From here on only WARN lines or higher, in the init category, are expected to be posted.
        initialize("xmediator_x3m_remote_logging_enabled", "remote_level_warn", "remote_category_init")
        XMediatorLogger.info(Category.init) { "below the level" }
        XMediatorLogger.error(Category.default) { "another category" }
        XMediatorLogger.warning(Category.init) { "sent" }
        until { collector.lines.any { it.contains("\"sent\"") } }

        // single shows that the line was posted exactly once.
        val line = JSONObject(collector.lines.single { it.contains("\"sent\"") })
        assertEquals("WARN", line.getString("level"))
        assertEquals("INIT", line.getString("category"))
        assertEquals("app-key", line.getString("app_key"))
        // The posted session id matches the one in the DI graph's sessionParamsRepository.
        assertEquals(DIComponent.graph!!.sessionParamsRepository.getSessionId(), line.getString("session_id"))
        // The filtered lines were logged before "sent", and none of them reached the collector.
        assertTrue(collector.lines.none { it.contains("while disabled") || it.contains("below the level") || it.contains("another category") })
    }

    @Test
    fun linesAfterANewSessionCarryItsId() {
        initialize("xmediator_x3m_remote_logging_enabled", "remote_level_info")
        val first = DIComponent.graph!!.sessionParamsRepository.getSessionId()
        // Idling after stop and after resume lets the lifecycle callbacks run, so the 31-minute
        // gap counts as background time.
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowSystemClock.advanceBy(31, TimeUnit.MINUTES)
        controller.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        XMediatorLogger.warning(Category.init) { "in the new session" }
        until { collector.lines.any { it.contains("in the new session") } }

        val session = JSONObject(collector.lines.single { it.contains("in the new session") }).getString("session_id")
        assertNotEquals(first, session)
        // The line carries the new session's id, which the repository also reports.
        assertEquals(DIComponent.graph!!.sessionParamsRepository.getSessionId(), session)
    }
}
