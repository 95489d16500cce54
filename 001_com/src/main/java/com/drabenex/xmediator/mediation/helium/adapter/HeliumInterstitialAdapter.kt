/*
 * Wraps a Chartboost Mediation fullscreen ad taken from FullscreenParams so the mediator can use
 * it as an interstitial. onLoad sends no request of its own: it checks the optional placement
 * cache and reports either success or an ALREADY_USED failure. onShowed attaches the lifecycle
 * listener first and then starts the show, turning SDK callbacks into showListener events. Two
 * switches on XMediatorHeliumMediationNetwork control caching and invalidation, and they are read
 * at the time of each call.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import android.app.Activity
import com.chartboost.heliumsdk.ad.ChartboostMediationAdShowResult
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdListener
import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAdShowListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.entities.FullscreenParams
import com.drabenex.xmediator.mediation.helium.utils.helium
import com.drabenex.xmediator.mediation.helium.utils.showFailed

internal class HeliumInterstitialAdapter(params: FullscreenParams) : InterstitialAdapter() {

    private val interstitialAd = params.ad
    private val placementId: String = params.placementId
    private val tag = "Interstitial"

    override fun isReady(): Boolean = true

    /**
     * This getter is re-evaluated on every access, so a change to cacheFullscreenEnabled takes
     * effect at once. Null means caching is off, and then onLoad always succeeds.
     */
    private val cache: HeliumFullscreenCache?
        get() = if (XMediatorHeliumMediationNetwork.cacheFullscreenEnabled) HeliumFullscreenCache else null

    override fun onDestroy() {
        // Invalidation is opt-in, and when the switch is off the ad is left as it is.
        if (XMediatorHeliumMediationNetwork.invalidateFullscreenAdEnabled) {
            interstitialAd.invalidate()
            XMediatorLogger.info(Category.helium) { "$tag  invalidate" }
        }
    }

    override fun onLoad() {
        // The flag is read once here for the check. Example: with caching on and placementId
        // cached, the ad loads and the entry is removed, so a second onLoad for that placementId
        // fails with ALREADY_USED.
        val currentCache = cache
        // With caching enabled, an ad no longer in the cache has already been consumed
        if (currentCache != null && currentCache.get(placementId) == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_USED"))
        } else {
            loadListener?.onLoaded()
            // Removal comes after onLoaded, so the entry is still cached while that callback runs.
            // This line reads the flag again instead of using currentCache.
            cache?.remove(placementId)
        }
    }

    override fun onShowed(activity: Activity) {

        // The listener is attached before the show so that callbacks raised during it reach
        // showListener. Expiry is only logged, and rewards are ignored for interstitials.
        interstitialAd.setListener(object : ChartboostMediationFullscreenAdListener {
            override fun onAdExpired(ad: ChartboostMediationFullscreenAd) {
                XMediatorLogger.debug(Category.helium) { "$tag  onAdExpired" }
            }

            override fun onAdClicked(ad: ChartboostMediationFullscreenAd) {
                showListener?.onClicked()
            }

            override fun onAdRewarded(ad: ChartboostMediationFullscreenAd) {}

            override fun onAdImpressionRecorded(ad: ChartboostMediationFullscreenAd) {
                XMediatorLogger.debug(Category.helium) { "$tag  onAdImpressionRecorded" }
                showListener?.onNetworkImpression()
            }

            override fun onAdClosed(ad: ChartboostMediationFullscreenAd, error: ChartboostMediationAdException?) {
                error?.chartboostMediationError?.let { error ->
                    XMediatorLogger.warning(Category.helium) {
                        "$tag  onAdClosed with error: = code: ${error.code} " +
                            "message: ${error.message} " +
                            "cause: ${error.cause} " +
                            "resolution: ${error.resolution}"
                    }
                }
                // Dismissal is reported whether or not the close carried an error, and the error
                // is only logged.
                showListener?.onDismissed()
            }
        })

        interstitialAd.showFullscreenAdFromJava(activity, object : ChartboostMediationFullscreenAdShowListener {
            override fun onAdShown(result: ChartboostMediationAdShowResult) {
                result.error?.let { error ->
                    XMediatorLogger.warning(Category.helium) {
                        "$tag  onAdShown with error: = code: ${error.code} " +
                            "message: ${error.message} " +
                            "cause: ${error.cause} " +
                            "resolution: ${error.resolution}"
                    }
                    showListener?.onFailedToShow(error.showFailed())
                    // Because let is inline, this returns from onAdShown itself, so a show result
                    // reaches either onFailedToShow or onShowed, never both.
                    return
                }
                showListener?.onShowed()
            }
        })
    }
}
