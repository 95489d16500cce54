/*
 * Holds one waterfall outcome: placement, ad type, network, eCPM, latency.
 */
package com.drabenex.xmediator.core.domain.stats

internal data class StatsWaterfallResult(
    val placementId: String,
    val adType: String,
    val network: String,
    val ecpm: Float,
    val latency: Long
)
