package com.drabenex.xmediator.core.infrastructure.errortracking.domain.service

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.common.toSingleLineString
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.Date
import java.util.UUID

/**
 * Builds a report of a crash or an ANR: a new id, the time, the component the rule names, the
 * live thread count, the stack on one line and the toggles in force.
 */
internal class ErrorReportFactory(private val timeProvider: TimeProvider) {

    fun buildCrashReport(throwable: Throwable, errorRule: ErrorRule): ErrorReport =
        build(CRASH, errorRule, throwable.toString(), throwable.stackTrace)

    fun buildAnrReport(errorRule: ErrorRule, shortMsg: String, stacktrace: Array<StackTraceElement>): ErrorReport =
        build(ANR, errorRule, shortMsg, stacktrace)

    private fun build(type: String, errorRule: ErrorRule, message: String?, stacktrace: Array<StackTraceElement>) = ErrorReport(
        id = UUID.randomUUID().toString(),
        type = type,
        date = Date(timeProvider.nowInMilliseconds()),
        timestamp = timeProvider.nowInSeconds(),
        component = errorRule.component,
        message = message,
        threadCount = Thread.activeCount(),
        stacktrace = stacktrace.toSingleLineString(),
        toggles = XMediatorToggles.all,
    )

    private companion object {
        const val CRASH = "crash"
        const val ANR = "anr"
    }
}
