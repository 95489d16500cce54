/*
 * Implements a network that is both a client and a server bidder for the prebid tests. initialize
 * stores the "token" init param, isInitialized reports whether one was stored, and every server
 * bidder adapter returns that token as its server params. The three client bidder creators share
 * one adapter builder that decides the outcome from the slot's bid id. The three server creators
 * share another builder.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import java.lang.ref.WeakReference
import kotlinx.coroutines.awaitCancellation

/**
 * A bidding network: a client bid fills, fails or never answers as its slot's bid id says; the
 * server params carry the token of its init params.
 */
class TestBidderNetwork : InitializableNetwork, ClientBidderNetwork, ServerBidderNetwork {
    /**
     * The token stays null until initialize runs, and it also stays null when the params have no
     * "token" entry.
     */
    private var token: Any? = null

    /**
     * The token is stored as a side effect of the successful result, so a later isInitialized call
     * depends on the params given here.
     */
    override suspend fun initialize(params: Map<String, Any?>, applicationContext: Context, activity: WeakReference<Activity>) =
        success(Unit).also { token = params["token"] }

    override suspend fun isInitialized(params: Map<String, Any?>, applicationContext: Context) = success(token != null)

    /**
     * Bid id "fill" succeeds with eCPM 2.5, an ad map and a winner map, and "fail" returns
     * RequestFailed(3, "no_bid"). Any other id suspends until cancelled, so the caller's timeout
     * decides the result.
     */
    private fun bidder(configuration: BidderConfiguration) = success(object : BidderAdapter {
        override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = when (configuration.bidSlot.bidID) {
            "fill" -> success(BidderAdapterResponse(2.5f, mapOf("ad" to Any()), mapOf("winner" to "w")))
            "fail" -> error(AdapterLoadError.RequestFailed(3, "no_bid"))
            else -> awaitCancellation()
        }
    })

    override fun createBannerBidderAdapter(configuration: BannerBidderConfiguration) = bidder(configuration)
    override fun createInterstitialBidderAdapter(configuration: BidderConfiguration) = bidder(configuration)
    override fun createVideoBidderAdapter(configuration: BidderConfiguration) = bidder(configuration)

    /**
     * The token is read when getServerParams runs, not when the adapter is created. Before
     * initialize, toString turns the null token into "null".
     */
    private fun server(): Either<AdapterLoadError, ServerBidderAdapter> = success(object : ServerBidderAdapter {
        override suspend fun getServerParams() = success(ServerBidderAdapterResponse(mapOf("token" to token.toString())))
    })

    /**
     * All ad types share the same server adapter, so the token is the only server param whatever
     * the format.
     */
    override fun createBannerServerBidderAdapter() = server()
    override fun createInterstitialServerBidderAdapter() = server()
    override fun createVideoServerBidderAdapter() = server()
}
