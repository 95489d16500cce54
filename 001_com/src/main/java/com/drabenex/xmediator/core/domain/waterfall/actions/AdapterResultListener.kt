package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult

/**
 * How one instance's load ends: it filled, it failed, or it took longer than its timeout.
 */
internal interface AdapterResultListener {
    fun onSuccess(success: AdapterLoadResult.Success)

    fun onFailure(failure: AdapterLoadResult.Failure)

    fun onTimeout(failure: AdapterLoadResult.Failure)
}
