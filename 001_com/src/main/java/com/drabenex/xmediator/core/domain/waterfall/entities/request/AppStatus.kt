/*
 * Snapshot of app state; only visibility is required, so any other field may be null.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

data class AppStatus(
    val visibility: String,
    val readyPartners: List<String>?,
    val memoryAppUsage: Int?,
    val memoryAppFree: Int?,
    val memoryAppThreshold: Int?,
    val anrTotal: Int?,
    val crashTotal: Int?
)
