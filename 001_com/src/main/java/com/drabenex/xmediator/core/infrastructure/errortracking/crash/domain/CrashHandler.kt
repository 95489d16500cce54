/*
 * Catches uncaught exceptions process-wide once enable has run, by installing itself as the JVM
 * default handler and remembering the handler it replaced. For each exception it asks
 * ErrorAttributionService for a matching rule. Only when a rule is found does it pass the
 * throwable and the rule to SaveCrash, and then it forwards the exception to the remembered
 * handler.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CrashHandler(
    private val saveCrash: SaveCrash,
    private val errorAttributionService: ErrorAttributionService,
) : Thread.UncaughtExceptionHandler {
    /**
     * Stays null if no default handler existed when enable ran, and in that case the exception is
     * not forwarded anywhere.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    internal fun enable() {
        installHandler()
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        try {
            errorAttributionService.findRelatedError(exception)
                ?.let { rule: ErrorRule -> saveCrash.execute(exception, rule) }
        } catch (e: Throwable) {
            // Tracking failures are ignored so the previous handler still runs
        }
        previousHandler?.uncaughtException(thread, exception)
    }

    private fun installHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        XMediatorLogger.info(Category.init, InstalledMessage)
    }

    /**
     * Handed to the logger as a function, so the message text is built only when the logger
     * invokes it.
     */
    private object InstalledMessage : () -> String {
        override fun invoke(): String = message()

        private fun message() = "Installed crash tracker"
    }
}
