/*
 * Snapshot of readiness check counts, failed shows, and time from start to first and last check.
 */
package com.drabenex.xmediator.core.domain.tracking

import kotlin.time.Duration

internal data class AdOpportunityReport(
    val readyChecks: Int,
    val notReadyChecks: Int,
    val failToShows: Int,
    val timeUntilFirstCheck: Duration?,
    val timeUntilLastCheck: Duration?
)
