package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * The bids of one load: the client bids of the partners that bid on this placement and the server
 * bid params of the server-bidding partners, asked for in parallel. The partners are the init
 * answer's.
 */
internal class GetBidsDefault(
    private val partners: List<Partner>,
    private val clientBidResolver: ClientBidResolver,
    private val serverBidResolver: ServerBidResolver,
) : GetBids {

    override suspend fun invoke(): BidResult = coroutineScope {
        val serverBids = async { serverBidResolver(partners) }
        val clientBids = async { clientBidResolver(partners) }
        BidResult(serverBids.await(), clientBids.await())
    }
}
