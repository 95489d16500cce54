/*
 * Holds the params a ServerBidderAdapter hands back for the backend's auction.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class ServerBidderAdapterResponse(
    val params: Map<String, Any>,
)
