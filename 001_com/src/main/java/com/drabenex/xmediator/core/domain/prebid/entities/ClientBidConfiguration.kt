/*
 * Names the bidder and the bid slot for one client bid.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

class ClientBidConfiguration(
    val bidderId: String,
    val bidderName: String,
    val bidSlot: BidSlot
)
