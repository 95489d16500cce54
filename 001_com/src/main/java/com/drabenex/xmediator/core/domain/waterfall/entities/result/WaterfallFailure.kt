/*
 * Separates a no-fill, which still carries the full load result, from a failed HTTP request.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.HttpError

internal sealed class WaterfallFailure {
    data class NoFill(
        val loadResult: InternalLoadResult
    ) : WaterfallFailure()

    data class RequestError(
        val httpError: HttpError
    ) : WaterfallFailure()
}
