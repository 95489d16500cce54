/*
 * Picks which of four full-screen adapters runs an instance, based on whether it is rewarded and
 * whether it carries a bid token.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.InterstitialBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.bidder.RewardedBidderCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.InterstitialMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.adapters.mediation.RewardedMediationCustomAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

/**
 * An instance that carries a won bid's token loads through the SDK's bid handlers, any other
 * through its waterfall handlers.
 */
internal class CustomAdapterFactory {
    fun create(params: MintegralLoadParams, isRewarded: Boolean): FullScreenCustomAdapter {
        // A null, empty or whitespace-only token counts as absent, so such a rewarded instance
        // gets RewardedMediationCustomAdapter.
        val fromBid = !params.bidToken.isNullOrBlank()
        // The branches are checked in order, so both rewarded cases are settled before the token
        // alone decides the interstitial case.
        return when {
            isRewarded && fromBid -> RewardedBidderCustomAdapter()
            isRewarded -> RewardedMediationCustomAdapter()
            fromBid -> InterstitialBidderCustomAdapter()
            else -> InterstitialMediationCustomAdapter()
        }
    }
}
