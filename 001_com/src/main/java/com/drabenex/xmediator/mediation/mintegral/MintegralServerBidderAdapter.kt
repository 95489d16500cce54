package com.drabenex.xmediator.mediation.mintegral

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache

/**
 * Gives the backend the buyer token with which it asks Mintegral for a bid.
 */
internal class MintegralServerBidderAdapter(
    private val bidderTokenProviderCache: BidderTokenProviderCache,
) : ServerBidderAdapter {

    /**
     * Before the SDK has started there is no token: an Initialization error, not an empty one.
     */
    override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> =
        bidderTokenProviderCache.fetchBidderToken()?.let {
            success(ServerBidderAdapterResponse(params = mapOf("buyer_uid" to it)))
        } ?: error(AdapterLoadError.Initialization)
}
