/*
 * Turns on Android StrictMode for the calling thread and for the process, and sends each detected
 * violation to the error log in place of the default penalties.
 */
package com.drabenex.xmediator.core.domain.strictmode

import android.os.Build
import android.os.StrictMode
import android.os.strictmode.Violation
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

internal class StrictModeService {

    fun initialize() {
        // Penalty listeners and the Violation type exist only from API 28 (P), so on older devices
        // initialize does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A thread policy binds only to the thread that calls initialize; other threads keep
            // their own policy.
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyListener(SameThreadExecutor()) { logThreadViolation(it) }
                    .build()
            )
            StrictMode.setVmPolicy(
                StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedRegistrationObjects()
                    .penaltyListener(SameThreadExecutor()) { logVmViolation(it) }
                    .build()
            )
        }
    }

    private fun logThreadViolation(violation: Violation) {
        XMediatorLogger.error {
            "(StrictMode): Thread policy violation: ${violation.stackTraceToString()}"
        }
    }

    private fun logVmViolation(violation: Violation) {
        XMediatorLogger.error {
            "(StrictMode): VM policy violation: ${violation.stackTraceToString()}"
        }
    }

    /**
     * Runs each listener callback at once on the thread that delivers the violation, so there is
     * no pool and no handoff.
     */
    private class SameThreadExecutor : Executor {
        override fun execute(r: Runnable) {
            r.run()
        }
    }
}
