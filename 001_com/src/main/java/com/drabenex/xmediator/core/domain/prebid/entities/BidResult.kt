/*
 * Groups server and client bid results into a single value.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

class BidResult(
    internal val serverBidResults: List<ServerBidResult>,
    internal val clientBidResults: List<ClientBidResult>,
)
