/*
 * Server-side interstitial factory: create takes only the network, with no slot or consent, and
 * returns its interstitial server adapter builder's Either unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork

class InterstitialServerBidderAdapterFactory : ServerBidderAdapterFactory {
    override suspend fun create(
        network: ServerBidderNetwork
    ): Either<AdapterLoadError, ServerBidderAdapter> {
        return network.createInterstitialServerBidderAdapter()
    }
}
