/*
 * Each factory method builds a BidderAdapter for one ad type from the bid slot and the user's
 * consent, or returns an AdapterLoadError when the adapter can't be made.
 */
package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/**
 * A network that bids on the device; it gives one bidder a bid slot.
 */
interface ClientBidderNetwork {
    /**
     * Only the banner method takes BannerBidderConfiguration, so only it receives the requested
     * bannerSize.
     */
    fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter>

    fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>

    fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter>
}
