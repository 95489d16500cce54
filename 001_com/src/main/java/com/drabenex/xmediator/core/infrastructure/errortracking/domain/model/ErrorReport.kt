/*
 * Holds one captured error; stacktrace is a single string that ErrorDetailsDto later splits on "|"
 * into frames.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.model

import java.util.Date

internal class ErrorReport(
    val id: String,
    val type: String,
    val date: Date?,
    val timestamp: Long,
    val component: String?,
    val message: String?,
    val threadCount: Int?,
    val stacktrace: String?,
    val toggles: Set<String>?,
)
