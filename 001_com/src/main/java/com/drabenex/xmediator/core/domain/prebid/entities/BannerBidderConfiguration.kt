/*
 * Adds to the slot and consent that a client bidder gets the banner size it bids for.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * bidSlot and consentConfiguration are passed straight on to BidderConfiguration.
 */
class BannerBidderConfiguration(
    bidSlot: BidSlot,
    consentConfiguration: ConsentConfiguration,
    val bannerSize: BannerSize,
) : BidderConfiguration(bidSlot, consentConfiguration)
