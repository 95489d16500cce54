/*
 * Bundles the bid slots of one partner with its client-side bidder network and an initTime value,
 * as an internal data class compared by all four fields.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.bid

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork

internal data class ClientBidSlotWrapper(
    val bidSlot: List<BidSlot>,
    val partner: Partner,
    val bidderNetwork: ClientBidderNetwork,
    val initTime: Long,
)
