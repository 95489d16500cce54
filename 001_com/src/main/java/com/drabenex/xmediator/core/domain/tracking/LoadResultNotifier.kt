package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * Told the result of each waterfall a placement resolves.
 */
internal interface LoadResultNotifier {
    fun onLoadResult(result: InternalLoadResult)
}
