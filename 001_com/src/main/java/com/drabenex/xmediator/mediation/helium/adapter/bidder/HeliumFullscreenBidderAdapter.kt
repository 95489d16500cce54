/*
 * Obtains a bid from a Helium fullscreen ad load. getBids first checks the shared fullscreen cache
 * and on a hit returns a response at once; otherwise wrapCallback hands loadAd a continuation that
 * FullscreenLoadListener resumes with the mapped result. handleHeliumLoadResult chooses between a
 * loaded ad, an SDK error and a result carrying neither. A loaded ad needs a numeric "price" in
 * its winning bid info, is cached when caching is on, and is passed on under "cached_ad" in the
 * local params. The load id travels with the bid only in hybrid mode.
 */
package com.drabenex.xmediator.mediation.helium.adapter.bidder

import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.AdLoadResult
import com.chartboost.heliumsdk.ad.ChartboostMediationAdLoadRequest
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdLoadResult
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.chartboost.heliumsdk.domain.ChartboostMediationError
import com.chartboost.heliumsdk.domain.Keywords
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.adapter.HeliumFullscreenCache
import com.drabenex.xmediator.mediation.helium.entities.findTrackName
import com.drabenex.xmediator.mediation.helium.entities.toServerParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.requestFailed
import kotlin.coroutines.coroutineContext

class HeliumFullscreenBidderAdapter(
    private val context: Context,
    private val bidderConfiguration: BidderConfiguration
) : BidderAdapter {

    /**
     * Passed to the load call as the ad's event listener; every callback has an empty body, so
     * expiry, clicks, rewards, closes and impressions are ignored here.
     */
    class EmptyFullscreenAdListener : ChartboostMediationFullscreenAdListener {
        override fun onAdExpired(ad: ChartboostMediationFullscreenAd) {}

        override fun onAdClicked(ad: ChartboostMediationFullscreenAd) {}

        override fun onAdRewarded(ad: ChartboostMediationFullscreenAd) {}

        override fun onAdClosed(ad: ChartboostMediationFullscreenAd, error: ChartboostMediationAdException?) {}

        override fun onAdImpressionRecorded(ad: ChartboostMediationFullscreenAd) {}
    }

    private val bidSlot: BidSlot = bidderConfiguration.bidSlot

    /**
     * A cache hit skips the SDK and reuses the stored ad, price and load id; the stored load id is
     * null when the ad was cached outside hybrid mode.
     */
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        getCache()?.get(bidSlot.bidID)?.let {
            handledBidSuccessful(
                priceAsDouble = it.price,
                loaded = it.fullscreen,
                requestIdentifier = it.loadId
            )
        } ?: wrapCallback(coroutineContext) { loadAd(it) }

    private fun loadAd(safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>) {
        // The request is built with an empty Keywords object, so no keywords are attached to the
        // load.
        HeliumSdk.loadFullscreenAdFromJava(
            context,
            ChartboostMediationAdLoadRequest(bidSlot.bidID, Keywords()),
            EmptyFullscreenAdListener(),
            FullscreenLoadListener(safeContinuation)
        )
    }

    /**
     * Returns null when fullscreen caching is off, so both the lookup in getBids and the put in
     * fullscreenLoaded do nothing.
     */
    private fun getCache(): HeliumFullscreenCache? =
        if (XMediatorHeliumMediationNetwork.cacheFullscreenEnabled) HeliumFullscreenCache else null

    /**
     * A result holding an ad is treated as loaded even if an error is also set; the failure path
     * runs only when ad is null.
     */
    private fun handleHeliumLoadResult(
        loadFullScreenAd: ChartboostMediationFullscreenAdLoadResult
    ): Either<AdapterLoadError, BidderAdapterResponse> =
        loadFullScreenAd.ad?.let {
            // The load id is only forwarded in hybrid mode
            fullscreenLoaded(loaded = it, requestIdentifier = loadFullScreenAd
                .takeIf { XMediatorHeliumMediationNetwork.hybridMode }?.loadId
            )
        } ?: fullscreenFaiToLoad(loadFullScreenAd)

    /**
     * With no ad and no error the result falls through to handledUnexpectedError, giving
     * AdapterLoadError.Unexpected instead of a request failure.
     */
    private fun fullscreenFaiToLoad(loadFullScreenAd: AdLoadResult) = loadFullScreenAd.error?.let {
        handleRequestFail(it)
    }
        ?: handledUnexpectedError()

    private fun handleRequestFail(it: ChartboostMediationError): Either<AdapterLoadError, BidderAdapterResponse> {
        // The SDK error's code, message, cause and resolution are logged before requestFailed maps
        // it to an AdapterLoadError.
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded with Error = code: ${it.code} message: ${it.message} cause: ${it.cause} resolution: ${it.resolution} " }
        return error(it.requestFailed())
    }

    private fun fullscreenLoaded(
        loaded: ChartboostMediationFullscreenAd,
        requestIdentifier: String?
    ): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.info(Category.helium) { "${bidSlot.adType} - Loaded  with bidInfo: ${loaded.winningBidInfo} | requestIdentifier: $requestIdentifier" }
        // A winning bid price of "0.8" yields 0.8, is cached with the ad and load id, and becomes
        // ecpm 0.8f; a missing or unparsable price returns handleBidWithoutPrice before anything
        // is cached.
        val price = loaded.winningBidInfo["price"] as String?
        val priceAsDouble = price
            ?.toDoubleOrNull()
            ?.also {
                // The entry is written before the response is built, so a later getBids for the
                // same bidID returns this same ad instance.
                getCache()?.put(bidSlot.bidID, HeliumFullscreenCache.FullscreenCached(loaded, it, requestIdentifier))
            }
            ?: return handleBidWithoutPrice()
        return handledBidSuccessful(priceAsDouble, loaded, requestIdentifier)
    }

    private fun handleBidWithoutPrice(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Loaded but no price in bid info" }
        // Uses the same code 100002 and name as the banner adapter for a bid without a price.
        return error(AdapterLoadError.RequestFailed(100002, errorName = "No price in bid info"))
    }

    private fun handledBidSuccessful(
        priceAsDouble: Double,
        loaded: ChartboostMediationFullscreenAd,
        requestIdentifier: String?
    ): Either<AdapterLoadError, BidderAdapterResponse> =
        success(
            BidderAdapterResponse(
                ecpm = priceAsDouble.toFloat(),
                localParams = createParams(loaded),
                serverParams = loaded.winningBidInfo.toServerParams(requestIdentifier),
                bidType = bidSlot.bidType,
                trackName = loaded.winningBidInfo.findTrackName(bidderConfiguration)
            )
        )

    /**
     * Here the ad instance is always present, so both "cached_ad" and "placement_id" are always
     * set.
     */
    private fun createParams(loaded: ChartboostMediationFullscreenAd) =
        mapOf(
            "cached_ad" to loaded,
            "placement_id" to bidSlot.bidID
        )

    private fun handledUnexpectedError(): Either<AdapterLoadError, BidderAdapterResponse> {
        XMediatorLogger.error(Category.helium) { "${bidSlot.adType} - Fail to Load With No Error" }
        return error(AdapterLoadError.Unexpected)
    }

    private inner class FullscreenLoadListener(
        private val safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>>
    ) : ChartboostMediationFullscreenAdLoadListener {
        override fun onAdLoaded(loadFullScreenAd: ChartboostMediationFullscreenAdLoadResult) {
            // The load id is logged only in hybrid mode, the same condition under which it is
            // forwarded with the bid.
            if (XMediatorHeliumMediationNetwork.hybridMode) XMediatorLogger.debug(Category.helium) { "onAdLoaded: Load id -> ${loadFullScreenAd.loadId}" }
            // For a fresh load this is the only place the continuation is resumed; success, SDK
            // errors and empty results all arrive here.
            safeContinuation.resume(handleHeliumLoadResult(loadFullScreenAd))
        }
    }

}
