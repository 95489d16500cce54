/*
 * Holds the outcome of one waterfall run: a report for each instance, plus the winning instance's
 * report, configuration, loadable adapter and raw load result when one succeeded.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult

internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<InternalInstanceResult>,
    val instanceSuccess: InternalInstanceResult.Success? = null,
    val instanceSuccessConfiguration: WaterfallAdapterConfiguration? = null,
    val loadable: Loadable? = null,
    val attemptPosition: Int = 0,
    val successAdapterResult: AdapterLoadResult.Success? = null
) {
    /**
     * Success is judged by instanceSuccess alone; the other winner fields have separate null
     * defaults.
     */
    fun isSuccess() = instanceSuccess != null
}
