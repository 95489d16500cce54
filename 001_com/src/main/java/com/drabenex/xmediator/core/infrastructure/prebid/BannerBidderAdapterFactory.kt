/*
 * Builds a client-side banner bidder adapter for a network, slot and consent settings. The banner
 * size is fixed per factory instance and defaults to Banner.Size.Phone. Each create call converts
 * it to a BannerSize and bundles it with slot and consent into a BannerBidderConfiguration.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration

class BannerBidderAdapterFactory(
    val size: Banner.Size = Banner.Size.Phone
) : BidderAdapterFactory {

    override suspend fun create(
        network: ClientBidderNetwork,
        slot: BidSlot,
        configuration: ConsentConfiguration
    ): Either<AdapterLoadError, BidderAdapter> {
        val bannerSize = BannerSize.from(size)
        val bidderConfiguration = BannerBidderConfiguration(slot, configuration, bannerSize)
        // The network's Either is returned unchanged, so an AdapterLoadError reaches the caller as
        // the error side.
        return network.createBannerBidderAdapter(bidderConfiguration)
    }
}
