package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration

/**
 * The outcome of a waterfall: every instance's result in order, with what the notifications and
 * the ad need. fromType and toType are set when a fast waterfall's result hands over to the basic
 * one, or back. viewabilityConfiguration tells when a banner impression counts (null: the default).
 */
data class InternalLoadResult(
    val waterfallId: String,
    val instances: List<InternalInstanceResult>,
    val lifecycleId: String,
    val extras: Map<String, Any>,
    val statsData: Map<String, Any>,
    val customProperties: CustomProperties,
    val adExtras: Map<String, Any>?,
    val adConfiguration: AdConfiguration,
    val fromType: WaterfallType? = null,
    val toType: WaterfallType? = null,
    val viewabilityConfiguration: ViewabilityConfiguration? = null,
) {
    /**
     * The first Success in list order, or null when no instance filled.
     */
    fun successResultOrNull(): InternalInstanceResult.Success? =
        instances.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()
}

/**
 * Each instance result is converted in turn; map keeps the original order.
 */
fun InternalLoadResult.toPublic(): LoadResult {
    return LoadResult(
        waterfallId = waterfallId,
        instances = instances.map { it.toPublic() },
        lifecycleId = lifecycleId,
        extras = extras
    )
}
