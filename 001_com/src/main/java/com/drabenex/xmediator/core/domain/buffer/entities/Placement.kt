/*
 * Keys the buffer by ad type plus placement id, compared by value.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

data class Placement(
    val adType: AdType,
    val placementId: String
)
