package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.Report
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Sends the saved error reports (crashes and ANRs of earlier runs) to xmediator/error, one request
 * each, unless toggle xmediator_send_error_reports_to_api_disabled. A sent report is deleted; one
 * that fails is kept for the next start, or dropped as well under
 * xmediator_send_error_reports_retry_disabled.
 */
internal class ErrorReportsSender(
    private val repository: ErrorReportsRepository,
    private val api: ErrorReportsApi,
    private val appDetails: AppDetails,
) {
    suspend fun send() {
        if (!XMediatorToggles.isSendReportsToApiEnabled) return
        repository.findAll().forEach { report ->
            val sent = runCatching { api.report(ErrorReportDto.from(report, appDetails)).isSuccessful }.getOrDefault(false)
            XMediatorLogger.debug(Category.Report) { "Error report ${report.id} (${report.type}) sent: $sent" }
            if (sent || !XMediatorToggles.isSendReportsRetryEnabled) repository.delete(report)
        }
    }
}
