/*
 * Builds an ANR error report from the matched rule, the system's short message and the main thread
 * stack, then persists it through ErrorReportsRepository.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

internal class SaveAnr(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: ErrorReportsRepository
) {
    /**
     * Called by AnrHandler at most once per not-responding episode.
     */
    internal fun execute(errorRule: ErrorRule, shortMsg: String, stacktrace: Array<StackTraceElement>) {
        repository.save(
            errorReportFactory.buildAnrReport(
                errorRule,
                shortMsg,
                stacktrace
            )
        )
    }
}
