package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

/**
 * Loads a waterfall's instances in order until one fills. previousResults carries an earlier
 * pass's success, which is reused instead of loaded again. stop ends a running resolve, which then
 * returns what it has.
 */
internal interface WaterfallInstanceResolver {
    suspend fun resolve(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>,
        previousResults: WaterfallInstancesResult,
    ): WaterfallInstancesResult

    fun stop(): WaterfallInstancesResult
}
