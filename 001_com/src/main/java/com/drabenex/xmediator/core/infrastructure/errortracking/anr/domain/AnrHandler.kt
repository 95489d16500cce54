/*
 * Polls ActivityManager every 500 ms for this process being marked not responding, and saves one
 * ANR report per episode. enable starts the scheduler. Each run captures the main thread's stack,
 * asks ErrorAttributionService for a matching rule and passes a match to SaveAnr. lastStackTrace
 * and anrReported carry state between runs and are only touched on the scheduler thread.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.SaveAnr
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class AnrHandler(
    context: Context,
    private val errorAttributionService: ErrorAttributionService,
    private val saveAnr: SaveAnr
) {
    companion object {

        private const val DELAY_MILLISECONDS = 500L
    }

    private val context: Context = context.applicationContext
    private val uid = Process.myUid()
    /**
     * Single thread, so runs never overlap and the two state fields need no locking.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var lastStackTrace: Array<StackTraceElement>? = null
    private var anrReported = false

    private val anrCheckTask = Runnable { checkForAnr(this) }

    fun enable() {
        scheduler.scheduleAtFixedRate(
            anrCheckTask,
            0,
            DELAY_MILLISECONDS,
            TimeUnit.MILLISECONDS
        )
    }

    // Reports a not-responding state of this process once per episode, if the main thread's stack matches a rule
    private fun checkForAnr(handler: AnrHandler) {
        // Exceptions are swallowed because an exception escaping a scheduleAtFixedRate task
        // cancels all later runs.
        try {
            val activityManager = getActivityManager()

            // Picks the first error-state entry whose uid is this app's; processesInErrorState
            // returns null when no process is in error.
            val anrProcess =
                activityManager.processesInErrorState?.firstOrNull { it.uid == handler.uid }

            if (anrProcess != null && anrProcess.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                val stackTrace = Looper.getMainLooper().thread.stackTrace
                val errorRule = handler.errorAttributionService.findRelatedError(stackTrace)
                if (!stackTrace.contentEquals(handler.lastStackTrace) && errorRule != null) {
                    handler.lastStackTrace = stackTrace
                    // Reset only when the process leaves the not-responding state, so a changing
                    // stack during one ANR still saves just the first report.
                    if (!handler.anrReported) {
                        handler.anrReported = true
                        handler.saveAnr.execute(
                            errorRule,
                            anrProcess.shortMsg,
                            stackTrace
                        )
                    }
                }
            } else {
                handler.anrReported = false
            }
        } catch (e: Exception) {
        }
    }

    private fun getActivityManager(): ActivityManager = context
        .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
}
