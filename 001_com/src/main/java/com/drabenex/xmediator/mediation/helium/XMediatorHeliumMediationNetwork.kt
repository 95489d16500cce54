/*
 * Turns the partner's params into a started Helium SDK and a set of network-wide flags, then makes
 * bidders and ad adapters. initialize must run first: it writes the four companion flags and, only
 * on a successful start, the application context that both bidder factories need. The bid flow
 * then fills each instance's params with the loaded ad, and the adapter factories only unpack it
 * with its placement id. The flags live in the companion object, so every instance of this class
 * sees the values of the latest initialize, even one whose SDK start failed.
 */
package com.drabenex.xmediator.mediation.helium

import android.app.Activity
import android.app.Application
import android.content.Context
import com.chartboost.heliumsdk.HeliumSdk
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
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
import com.drabenex.xmediator.mediation.helium.adapter.HeliumBannerAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumInterstitialAdapter
import com.drabenex.xmediator.mediation.helium.adapter.HeliumRewardedAdapter
import com.drabenex.xmediator.mediation.helium.adapter.bidder.HeliumBannerBidderAdapter
import com.drabenex.xmediator.mediation.helium.adapter.bidder.HeliumFullscreenBidderAdapter
import com.drabenex.xmediator.mediation.helium.entities.BannerParams
import com.drabenex.xmediator.mediation.helium.entities.FullscreenParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.requestFailed
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

/**
 * Chartboost Mediation (Helium), a client bidder: its bidders load an ad through the SDK and bid
 * the ad's price. The ad that wins comes back in the instance's params (cached_ad, with the
 * placement_id it was bid for), and the adapters made from it show it. The partner's params start
 * the SDK (app_id, app_signature) and set the flags below.
 */
class XMediatorHeliumMediationNetwork : MediationNetwork, ClientBidderNetwork {

    /**
     * The application context, once the SDK started; the bidders load with it.
     */
    private var context: Context? = null

    /**
     * Suspends until the SDK's start callback answers, and returns Initialization at once, without
     * starting anything, when a credential is missing.
     */
    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Both credentials are checked before any flag is written, so a bad config leaves the
        // flags of the previous initialize in place.
        val appId = params[APP_ID] as? String ?: return error(AdapterLoadError.Initialization)
        val appSignature = params[APP_SIGNATURE] as? String ?: return error(AdapterLoadError.Initialization)
        // Only a Boolean true turns a flag on: a missing key, false, or the text "true" all give
        // false, since == compares the value with the boxed Boolean.
        cacheBannerEnabled = params[CACHE_BANNER] == true
        cacheFullscreenEnabled = params[CACHE_FULLSCREEN] == true
        invalidateFullscreenAdEnabled = params[INVALIDATE_FULLSCREEN_AD] == true
        hybridMode = params[HYBRID_MODE] == true

        // wrapCallback hands the start callback a SafeContinuation; by that interface's contract,
        // resuming it more than once does nothing.
        return wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            HeliumSdk.start(applicationContext, appId, appSignature) { exception ->
                if (exception == null) {
                    // The context is stored only on success, so it also serves as the started flag
                    // for isInitialized and for the bidder factories.
                    context = applicationContext
                    safeContinuation.resume(success(Unit))
                } else {
                    XMediatorLogger.error(Category.helium) { "start: ${exception.message}" }
                    // requestFailed maps the SDK's error to an AdapterLoadError; the context is
                    // left as it was.
                    safeContinuation.resume(error(exception.chartboostMediationError.requestFailed()))
                }
            }
        }
    }

    /**
     * Ignores its params: this is true once any start on this instance has succeeded.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(context != null)

    /**
     * Before a successful start there is no context, so both bidder factories return
     * Initialization rather than a bidder.
     */
    override fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        context?.let { success(HeliumBannerBidderAdapter(it, configuration)) } ?: error(AdapterLoadError.Initialization)

    override fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        context?.let { success(HeliumFullscreenBidderAdapter(it, configuration)) } ?: error(AdapterLoadError.Initialization)

    /**
     * Video bids use the full-screen bidder, the same one that interstitials use.
     */
    override fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        createInterstitialBidderAdapter(configuration)

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // A value of the wrong type, such as a full-screen ad under cached_ad, is treated like a
        // missing one.
        val ad = params[CACHED_AD] as? HeliumBannerAd
        val placementId = params[PLACEMENT_ID] as? String
        // If either value is absent or of another type, the result is InvalidConfiguration; a
        // blank placement_id still passes.
        if (ad == null || placementId == null) return error(AdapterLoadError.InvalidConfiguration)
        return success(HeliumBannerAdapter(BannerParams(ad, placementId)))
    }

    /**
     * Interstitial and rewarded both go through fullscreenParams and differ only in the adapter
     * that wraps the result.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> =
        fullscreenParams(params)?.let { success(HeliumInterstitialAdapter(it)) } ?: error(AdapterLoadError.InvalidConfiguration)

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> =
        fullscreenParams(params)?.let { success(HeliumRewardedAdapter(it)) } ?: error(AdapterLoadError.InvalidConfiguration)

    private fun fullscreenParams(params: Map<String, Any?>): FullscreenParams? {
        // The ad is checked first and placement_id after. If either fails, the result is null,
        // which both callers turn into InvalidConfiguration.
        val ad = params[CACHED_AD] as? ChartboostMediationFullscreenAd ?: return null
        return (params[PLACEMENT_ID] as? String)?.let { FullscreenParams(ad, it) }
    }

    /**
     * These are the keys read from partner and instance params; the flags below are written by
     * initialize and, being in the companion, shared by every instance.
     */
    companion object {
        private const val APP_ID = "app_id"
        private const val APP_SIGNATURE = "app_signature"
        private const val CACHE_BANNER = "cache_banner_enabled"
        private const val CACHE_FULLSCREEN = "cache_fullscreen_enabled"
        private const val INVALIDATE_FULLSCREEN_AD = "invalidate_fullscreen_ad_enabled"
        private const val HYBRID_MODE = "hybrid_mode"
        private const val CACHED_AD = "cached_ad"
        private const val PLACEMENT_ID = "placement_id"

        /** A banner won in a bid is kept per placement, bid again until it is shown, and shown once. */
        internal var cacheBannerEnabled = false

        /** The same for interstitial and rewarded ads. */
        internal var cacheFullscreenEnabled = false

        /** A destroyed interstitial or rewarded adapter invalidates its ad. */
        internal var invalidateFullscreenAdEnabled = false

        /** A full-screen bid carries the SDK's load id as auction_id. */
        internal var hybridMode = false
    }
}
