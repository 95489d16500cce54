package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.LoadResult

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
