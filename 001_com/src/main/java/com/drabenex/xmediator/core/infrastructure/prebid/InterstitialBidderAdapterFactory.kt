/*
 * Builds a client-side interstitial bidder adapter. create wraps the slot and consent settings in
 * a plain BidderConfiguration, which carries no size, and passes it to the network's interstitial
 * builder. The resulting Either, either an adapter or an AdapterLoadError, is returned to the
 * caller as is.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

class InterstitialBidderAdapterFactory : BidderAdapterFactory {

    override suspend fun create(
        network: ClientBidderNetwork,
        slot: BidSlot,
        configuration: ConsentConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        val bidderConfiguration = BidderConfiguration(slot, configuration)
        return network.createInterstitialBidderAdapter(bidderConfiguration)
    }

}
