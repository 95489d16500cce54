package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

/**
 * The backend's answer to a waterfall request: the instances to load in order and how to run them.
 * fastImpressionInstances is null when the answer has no fast waterfall.
 */
data class Waterfall(
    val id: String,
    val lifecycleId: String,
    val instances: List<WaterfallAdapterConfiguration>,
    val fastImpressionInstances: List<WaterfallAdapterConfiguration>?,
    val confidenceTimeout: Long,
    val confidenceThreshold: Int,
    val autoRefresh: AutorefreshTime,
    val notifyParams: Map<String, Any>?,
)
