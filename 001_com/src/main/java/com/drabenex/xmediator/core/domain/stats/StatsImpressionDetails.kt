/*
 * Holds one impression's placement, ad type and time-to-show before it is stored.
 */
package com.drabenex.xmediator.core.domain.stats

internal data class StatsImpressionDetails(
    val placementId: String,
    val adType: String,
    val timeToShow: Long
)
