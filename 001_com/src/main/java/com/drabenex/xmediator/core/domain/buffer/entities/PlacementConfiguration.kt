/*
 * Pairs a placement with its lazy-load flag, buffer size and priority, exposing the placement's ad
 * type.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class PlacementConfiguration(
    val placement: Placement,
    val isLazyLoad: Boolean,
    val bufferSize: Int,
    val priority: Int,
) {
    val adType: AdType
        get() = placement.adType
}
