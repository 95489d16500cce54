package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport

/**
 * The error reports kept until they are sent.
 */
internal interface ErrorReportsRepository {
    fun save(errorReport: ErrorReport)

    fun findAll(): List<ErrorReport>

    fun delete(errorReport: ErrorReport)
}
