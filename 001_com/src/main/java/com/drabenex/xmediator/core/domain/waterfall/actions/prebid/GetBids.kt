/*
 * Suspending source of a BidResult, called like a function.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult

interface GetBids {

    suspend operator fun invoke(): BidResult
}
