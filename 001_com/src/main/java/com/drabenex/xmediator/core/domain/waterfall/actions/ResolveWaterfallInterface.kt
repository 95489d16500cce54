/*
 * Declares two suspending ways to resolve a waterfall from a BidResult and CustomProperties. They
 * differ only in their result types: invoke returns a ResolveWaterfallResult failure or success,
 * and resolveFFI returns a WaterfallFailure or a WaterfallLoaded.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal interface ResolveWaterfallInterface {
    /**
     * As an operator, an implementation can be called directly like a function.
     */
    suspend operator fun invoke(
        bidResult: BidResult,
        customProperties: CustomProperties,
    ): Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success>

    suspend fun resolveFFI(
        bidResult: BidResult,
        customProperties: CustomProperties
    ): Either<WaterfallFailure, WaterfallLoaded>
}
