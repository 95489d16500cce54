/*
 * Declares a suspending factory that turns a server bidder network into a server bidder adapter,
 * or into an adapter load error.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

interface ServerBidderAdapterFactory {
    suspend fun create(
        bidderNetwork: ServerBidderNetwork
    ): Either<AdapterLoadError, ServerBidderAdapter>
}
