/*
 * Server-side rewarded factory: create takes only the network and returns the Either from its
 * video server adapter builder unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

class RewardedServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override suspend fun create(
        network: ServerBidderNetwork
    ): Either<AdapterLoadError, ServerBidderAdapter> {
        return network.createVideoServerBidderAdapter()
    }
}
