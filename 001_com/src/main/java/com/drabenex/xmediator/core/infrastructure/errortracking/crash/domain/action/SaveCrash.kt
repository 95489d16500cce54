/*
 * Persists a crash by building a crash report from the throwable and its matched rule, then
 * storing that report.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

internal class SaveCrash(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: ErrorReportsRepository,
) {
    /**
     * Any exception from building or saving propagates to the caller, where CrashHandler catches
     * it.
     */
    internal fun execute(throwable: Throwable, errorRule: ErrorRule) {
        errorReportFactory.buildCrashReport(throwable, errorRule)
            .also(repository::save)
    }
}
