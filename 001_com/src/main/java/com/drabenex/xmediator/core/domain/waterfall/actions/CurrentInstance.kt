package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

/**
 * The instance a waterfall is loading now, and when its load started (milliseconds).
 */
internal data class CurrentInstance(
    val configuration: WaterfallAdapterConfiguration,
    val startTime: Long,
)
