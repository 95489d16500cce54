/*
 * Turns a Helium banner load into a bid for the prebid flow. getBids hands the callback-based load
 * to wrapCallback, so loadAd receives a SafeContinuation and the value later passed to its resume
 * becomes the bid result. loadAd either answers from the shared banner cache or creates a
 * HeliumBannerAd whose listener resumes once onAdCached fires. handleLoadResult separates errors
 * from loaded bids. A loaded bid needs a numeric "price" in its winning bid info, is stored in the
 * cache when caching is on, and becomes a BidderAdapterResponse whose local params carry the ad
 * held in heliumBannerAd.
 */
package com.drabenex.xmediator.mediation.helium.adapter.bidder

import android.content.Context
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.adapter.HeliumBannerCache
import com.drabenex.xmediator.mediation.helium.entities.HeliumBannerResult
import com.drabenex.xmediator.mediation.helium.entities.findTrackName
import com.drabenex.xmediator.mediation.helium.entities.toServerParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.requestFailed
import kotlin.coroutines.coroutineContext

class HeliumBannerBidderAdapter(
    private val context: Context,
    private val bidderConfiguration: BannerBidderConfiguration
) : BidderAdapter {

    private val bidSlot: BidSlot = bidderConfiguration.bidSlot
    /**
     * Holds the ad being loaded or taken from the cache; createLoadParams and handleLoaded read
     * it, so loadAd assigns it before it either resumes or starts a load.
     */
    private var heliumBannerAd: HeliumBannerAd? = null

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> = wrapCallback(coroutineContext) {
        loadAd(it)
    }

    /**
     * While heliumBannerAd is null the "cached_ad" entry is left out and the map holds only
     * "placement_id".
     */
    private fun createLoadParams(): Map<String, Any> = buildMap {
        put("placement_id", bidSlot.bidID)
        heliumBannerAd?.let { put("cached_ad", it) }
    }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        XMediatorLogger.debug(Category.helium) { "${bidSlot.adType}: onLoad" }
        // A cached banner is answered right away without a new request
        getCache()?.get(bidSlot.bidID)?.let { cachedBanner ->
            heliumBannerAd = cachedBanner.banner
            safeContinuation.resume(
                handledBidSuccessful(cachedBanner.price, HeliumBannerResult(cachedBanner.winningBidInfo, cachedBanner.loadId, null))
            )
            return
        }
        // The listener keeps the continuation, so a fresh load reaches the caller only through
        // onAdCached.
        heliumBannerAd = HeliumBannerAd(context, bidSlot.bidID, getBannerSize(), BannerAdListener(safeContinuation))
        heliumBannerAd?.load()
    }

    /**
     * Any size not listed falls back to STANDARD, the same as Phone.
     */
    private fun getBannerSize() = when (bidderConfiguration.bannerSize) {
        BannerSize.Phone -> HeliumBannerAd.HeliumBannerSize.STANDARD
        BannerSize.Tablet -> HeliumBannerAd.HeliumBannerSize.LEADERBOARD
        BannerSize.Mrec -> HeliumBannerAd.HeliumBannerSize.MEDIUM
        else -> HeliumBannerAd.HeliumBannerSize.STANDARD
    }

    /**
     * Returns null when banner caching is off, which makes both the lookup in loadAd and the put
     * in handleLoaded do nothing.
     */
    private fun getCache(): HeliumBannerCache? =
        if (XMediatorHeliumMediationNetwork.cacheBannerEnabled) HeliumBannerCache else null

    private fun handleLoadResult(heliumBannerResult: HeliumBannerResult): Either<AdapterLoadError, BidderAdapterResponse> =
        if (heliumBannerResult.error != null) {
            handleFailToLoad(heliumBannerResult.error!!)
        } else {
            handleLoaded(heliumBannerResult)
        }

    private fun handleLoaded(heliumBannerResult: HeliumBannerResult): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded  with bidInfo: $heliumBannerResult" }

        val price = heliumBannerResult.winningBidInfo["price"] as String?
        val priceAsDouble = price?.toDoubleOrNull()
            ?.also {
                // Caching needs both an ad instance and caching enabled; the entry keeps the
                // price, bid info and loadId so a later load for the same bidID can answer from
                // cache.
                heliumBannerAd?.let { heliumBannerAd ->
                    getCache()?.put(
                        bidSlot.bidID,
                        HeliumBannerCache.BannerCached(
                            heliumBannerAd,
                            it,
                            heliumBannerResult.winningBidInfo,
                            heliumBannerResult.loadId
                        )
                    )
                }
            }
            ?: run {
                XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Loaded but no price in bid info" }
                return error(AdapterLoadError.RequestFailed(100002, errorName = "No price in bid info"))
            }

        return handledBidSuccessful(priceAsDouble, heliumBannerResult)
    }

    private fun handledBidSuccessful(
        priceAsDouble: Double,
        heliumBannerResult: HeliumBannerResult
    ): Either<AdapterLoadError, BidderAdapterResponse> =
        success(
            BidderAdapterResponse(
                ecpm = priceAsDouble.toFloat(),
                localParams = createLoadParams(),
                serverParams = heliumBannerResult.winningBidInfo.toServerParams(heliumBannerResult.loadId),
                bidType = bidSlot.bidType,
                trackName = heliumBannerResult.winningBidInfo.findTrackName(bidderConfiguration)
            )
        )

    private fun handleFailToLoad(
        it: ChartboostMediationAdException
    ): Either<AdapterLoadError, BidderAdapterResponse> {
        val chartboostMediationError = it.chartboostMediationError
        // The SDK error's code, message, cause and resolution are logged, then requestFailed maps
        // it to an AdapterLoadError.
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded with Error = code: ${chartboostMediationError.code} message: ${chartboostMediationError.message} cause: ${chartboostMediationError.cause} resolution: ${chartboostMediationError.resolution} " }
        return error(chartboostMediationError.requestFailed())
    }

    private inner class BannerAdListener(
        val safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) : HeliumBannerAdListener {
        override fun onAdCached(
            placementName: String,
            loadId: String,
            winningBidInfo: Map<String, String>,
            error: ChartboostMediationAdException?
        ) {
            XMediatorLogger.debug(Category.helium) { "onAdCached: loadId -> $loadId " }
            // Success and failure both arrive through this callback; whether the error argument is
            // null decides which path handleLoadResult takes.
            safeContinuation.resume(handleLoadResult(HeliumBannerResult(winningBidInfo, loadId, error)))
        }

        /**
         * Clicks and impressions do nothing here; only onAdCached resumes the continuation.
         */
        override fun onAdClicked(placementName: String) {
            // noop
        }

        override fun onAdImpressionRecorded(placementName: String) {
            // noop
        }

    }

}
