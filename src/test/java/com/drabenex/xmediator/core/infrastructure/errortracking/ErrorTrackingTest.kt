/*
 * Runs the SDK under Robolectric with a shadow ActivityManager that can report the app as not
 * responding, then checks that error reports are kept under the cache directory and sent on the
 * next initialize. Two uncaught exceptions are raised on fresh threads: one thrown from the SDK's
 * PartnerMode, one whose only stack frame is app code. An ANR is simulated by setting
 * NotResponding.shortMsg while the test thread sleeps. Exactly two report files must exist before
 * the second start; after it, two bodies must reach the backend and the directory must be empty.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking

import android.app.ActivityManager
import android.app.ActivityManager.ProcessErrorStateInfo
import android.os.Process
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import server.MediationBackendServer

/** Job: the SDK's crashes and ANRs are saved and sent to xmediator/error at the next start; the app's own crash is not. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ErrorTrackingTest.NotResponding::class])
class ErrorTrackingTest {
    /**
     * The default start config with a toggles list added to "init"; every sent report is expected
     * to echo this list.
     */
    private val backend = SdkHost.backend(JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText()).apply {
        getJSONObject("init").put("toggles", JSONArray(listOf("xmediator_is_application_error_tracking_disabled")))
    }.toString())
    private val activity = SdkHost.activity().get()

    @Test
    fun sdkCrashesAndAnrsAreSentAtTheNextStartAnAppCrashIsNot() {
        // The first start; the crashes and the ANR below happen during this run.
        SdkHost.initialize(activity)
        // An unknown mode makes PartnerMode.parse throw, which counts as a crash inside the SDK.
        uncaught { PartnerMode.parse("bogus") }
        uncaught {
            // The stack trace is replaced by a single frame from a class outside the SDK, so this
            // crash belongs to the app and must not be saved.
            throw IllegalStateException("game over").apply {
                stackTrace = arrayOf(StackTraceElement("com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity", "onResume", null, 1))
            }
        }
        // The main thread hangs while the system finds the app not responding.
        NotResponding.shortMsg = "Input dispatching timed out"
        // Blocking the test thread for 1.5 s while the shadow reports NOT_RESPONDING is what must
        // end up reported as an ANR.
        Thread.sleep(1500)
        // Cleared so later queries see no error state and no second ANR is recorded.
        NotResponding.shortMsg = null
        val reports = File(activity.cacheDir, "xmediator-errors")
        // One file for the SDK crash and one for the ANR; none for the app crash.
        assertEquals(2, reports.list()!!.size)

        // The second start is what sends the saved reports.
        SdkHost.initialize(activity)
        // Waits until both reports were posted and their files were deleted.
        until { backend.bodies("xmediator/error").size == 2 && reports.list()!!.isEmpty() }
        // Keyed by type, so two reports of one type would collapse into one key and fail the
        // key-set check.
        val errors = backend.bodies("xmediator/error").map { it.getJSONObject("error") }.associateBy { it.getString("type") }
        assertEquals(setOf("crash", "anr"), errors.keys)
        errors.values.forEach {
            assertEquals("xmediator", it.getString("component"))
            assertEquals("""["xmediator_is_application_error_tracking_disabled"]""", it.getJSONArray("toggles").toString())
        }
        // The message is the exception's class name and its text, "Unknown Mode: bogus".
        assertEquals("java.lang.IllegalStateException: Unknown Mode: bogus", errors["crash"]!!.getString("message"))
        // The first stack frame must come from the PartnerMode class.
        assertTrue(errors["crash"]!!.getJSONArray("stacktrace").getString(0).startsWith(PartnerMode::class.java.name))
        assertEquals("Input dispatching timed out", errors["anr"]!!.getString("message"))
    }

    /**
     * Kotlin's run scope function here, not Thread.run: the block runs on a new thread that is
     * started and joined, so its exception reaches the uncaught handler before the test goes on.
     */
    private fun uncaught(block: () -> Unit) = Thread { block() }.run { start(); join() }

    /** The system's view of the app: not responding while shortMsg is set. */
    @Implements(ActivityManager::class)
    class NotResponding : ShadowActivityManager() {
        /**
         * Null while shortMsg is null; otherwise one entry for this process's uid in the
         * NOT_RESPONDING condition carrying that message.
         */
        @Implementation
        protected fun getProcessesInErrorState(): List<ProcessErrorStateInfo>? = shortMsg?.let { message ->
            listOf(ProcessErrorStateInfo().apply {
                uid = Process.myUid()
                condition = ProcessErrorStateInfo.NOT_RESPONDING
                shortMsg = message
            })
        }

        companion object {
            /**
             * Written by the test thread and read by whichever thread queries the ActivityManager,
             * hence volatile.
             */
            @Volatile
            var shortMsg: String? = null
        }
    }
}
