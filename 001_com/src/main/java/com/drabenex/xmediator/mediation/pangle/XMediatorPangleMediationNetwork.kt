/*
 * Connects the core's network calls to the Pangle SDK: initialize starts it, the two bidder
 * factories wrap a Pangle ad load in PangleBidderAdapter, and the adapter factories unpack what a
 * bid left in params. A banner instance falls back to a waterfall load when no bid ad is present.
 * A rewarded instance has no such fallback, and interstitials cannot be bid for. Start state is
 * read from PAGSdk itself, so this class keeps no fields.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBannerC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBidderAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleBidderAdapter.LoadedAd
import com.drabenex.xmediator.mediation.pangle.adapter.bidder.PangleRewardedC2SRender
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleBannerAdapter
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.getPangle
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Pangle as the core loads it by class name: starts the SDK with the partner's app_id, loads
 * waterfall banners, and bids on the device for banners and rewarded ads. An ad won in a bid comes
 * back in its instance's params as "cached_ad" and is shown by its render.
 */
class XMediatorPangleMediationNetwork : MediationNetwork, ClientBidderNetwork {

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // A missing, non-String or blank app_id is logged along with the whole params map, and
        // returns InvalidConfiguration before the SDK is called.
        val appId = (params["app_id"] as? String)?.takeIf { it.isNotBlank() } ?: run {
            XMediatorLogger.error(Category.getPangle()) { "onFailedToCreateInitParams: with params -> $params" }
            return error(AdapterLoadError.InvalidConfiguration)
        }
        // The init callback's success or fail resumes the suspended initialize with the matching
        // Either.
        return wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            PAGSdk.init(applicationContext, PAGConfig(appId), object : PAGSdk.PAGInitCallback {
                override fun success() = safeContinuation.resume(success(Unit))

                override fun fail(code: Int, message: String?) {
                    XMediatorLogger.warning(Category.getPangle()) { "onFailedToInit: code: $code message: $message" }
                    // The SDK's code and message become a RequestFailed, so the core sees Pangle's
                    // own failure code.
                    safeContinuation.resume(error(AdapterLoadError.RequestFailed(code, errorName = message)))
                }
            })
        }
    }

    /**
     * Asks the SDK directly and ignores its params.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(PAGSdk.isInitSuccess())

    /**
     * A PAGBannerAd under cached_ad is rendered as it is; placement params are needed only when
     * there is none.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        (params["cached_ad"] as? PAGBannerAd)?.let { return success(PangleBannerC2SRender(it)) }
        // PangleLoadParams decides which params a waterfall banner needs. A null result becomes
        // InvalidConfiguration, as a missing rewarded bid ad does.
        val loadParams = PangleLoadParams.createFrom(params) ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(PangleBannerAdapter(loadParams, bannerSize))
    }

    /**
     * Only an ad won in a bid is shown: there is no waterfall rewarded ad.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        (params["cached_ad"] as? PAGRewardedAd)?.let { success(PangleRewardedC2SRender(it)) }
            ?: error(AdapterLoadError.InvalidConfiguration)

    /**
     * Each bidder gets a load function that takes a placement id and a callback, loads one ad, and
     * reports it with its mediaExtraInfo.
     */
    override fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        success(PangleBidderAdapter(configuration) { placementId, loaded ->
            val size = PAGBannerSize(configuration.bannerSize.width, configuration.bannerSize.height)
            // The request size comes from the configured bannerSize's width and height and is
            // built again for each load.
            PAGBannerAd.loadAd(placementId, PAGBannerRequest(size), object : PAGBannerAdLoadListener {
                override fun onAdLoaded(ad: PAGBannerAd) = loaded(success(LoadedAd(ad, ad.mediaExtraInfo)))

                // A load error keeps Pangle's code and message in a RequestFailed, which is passed
                // to the bidder's callback.
                override fun onError(code: Int, message: String?) = loaded(error(AdapterLoadError.RequestFailed(code, errorName = message)))
            })
        })

    /**
     * Interstitial bids are refused with UnsupportedType, so Pangle has no interstitial bidder.
     */
    override fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        error(AdapterLoadError.UnsupportedType)

    /**
     * Video bids load a rewarded ad, which createRewardedAdapter takes from cached_ad once the bid
     * is won.
     */
    override fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        success(PangleBidderAdapter(configuration) { placementId, loaded ->
            PAGRewardedAd.loadAd(placementId, PAGRewardedRequest(), object : PAGRewardedAdLoadListener {
                // The loaded ad object itself travels in LoadedAd, so the render shows the same
                // object that was bid.
                override fun onAdLoaded(ad: PAGRewardedAd) = loaded(success(LoadedAd(ad, ad.mediaExtraInfo)))

                override fun onError(code: Int, message: String?) = loaded(error(AdapterLoadError.RequestFailed(code, errorName = message)))
            })
        })
}
