package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * A client-side bid. localParams stay on the device for the adapter that shows the ad;
 * serverParams go into the waterfall request. trackName, when set, names the bidder in the results.
 */
data class BidderAdapterResponse(
    val ecpm: Float?,
    val localParams: Map<String, Any>,
    val serverParams: Map<String, Any>,
    val bidType: BidType? = null,
    val trackName: String? = null,
)
