package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * What a client bidder needs: the slot it bids on and the user's consent.
 */
open class BidderConfiguration(
    val bidSlot: BidSlot,
    val consentConfiguration: ConsentConfiguration,
)
