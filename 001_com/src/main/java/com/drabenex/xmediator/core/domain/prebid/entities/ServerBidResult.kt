package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either

/**
 * The server-side counterpart of ClientBidResult: the bidder's params or why there are none.
 */
data class ServerBidResult(
    val configuration: ServerBidConfiguration,
    val value: Either<InstanceError, ServerBid>,
    val latency: Duration,
)
