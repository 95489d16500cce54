/*
 * Declares the contract for building a client-side bidder adapter. The adapter is built from the
 * bidder network, the bid slot and the consent settings.
 */
package com.drabenex.xmediator.core.domain.prebid

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

interface BidderAdapterFactory {
    /**
     * This call suspends, and returns either an adapter load error or the adapter it built.
     */
    suspend fun create(
        bidderNetwork: ClientBidderNetwork,
        bidSlot: BidSlot,
        consentConfiguration: ConsentConfiguration
    ): Either<AdapterLoadError, BidderAdapter>
}
