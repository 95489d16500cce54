/*
 * Declares one suspending lookup that answers a WaterfallRequest with either a Waterfall or an
 * HttpError, so callers branch on the Either.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

interface WaterfallRepository {

    suspend fun find(request: WaterfallRequest): Either<HttpError, Waterfall>
}
