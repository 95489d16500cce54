/*
 * Adapts a BidMachine interstitial ad to the mediation InterstitialAdapter contract. The mediation
 * layer supplies a prepared InterstitialRequest, and onLoad creates the ad, attaches the shared
 * listener and loads that request. The SDK's callbacks are then relayed to the base class's
 * loadListener and showListener. isReady and onShowed act on the ad that onLoad stored, and
 * onDestroy releases both the request and the ad.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.getStack

import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.utils.BMError

internal class StackInterstitialAdapter(
    private val interstitialRequest: InterstitialRequest,
    private val applicationContext: Context
) : InterstitialAdapter() {

    /**
     * Null until onLoad runs, so before any load isReady returns false and onShowed and onDestroy
     * skip the ad; each onLoad call replaces it with a fresh instance.
     */
    private var interstitialAd: InterstitialAd? = null

    private val listener = object : InterstitialListener {
        override fun onAdLoaded(ad: InterstitialAd) {
            XMediatorLogger.debug(Category.getStack()) { "onAdLoaded" }
            // The creative id is read from the request's auction result rather than from the
            // loaded ad, and a missing auction result passes null.
            loadListener?.onLoaded(interstitialRequest.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(ad: InterstitialAd, error: BMError) {
            XMediatorLogger.debug(Category.getStack()) { "onAdLoadFailed: $error" }

            // The SDK error keeps its numeric code and message when it is mapped to the mediation
            // load error.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.code, errorName = error.message)
            )
        }

        override fun onAdShowFailed(ad: InterstitialAd, error: BMError) {
            XMediatorLogger.error(Category.getStack()) { "onAdShowFailed: $error" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(error.code, error.message)
            )
        }

        override fun onAdImpression(ad: InterstitialAd) {
            XMediatorLogger.debug(Category.getStack()) { "onAdImpression" }
            // A single SDK impression reports both the show and the network impression, in that
            // order.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: InterstitialAd) {
            XMediatorLogger.debug(Category.getStack()) { "onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdClosed(ad: InterstitialAd, finished: Boolean) {
            XMediatorLogger.debug(Category.getStack()) { "onAdClosed" }
            showListener?.onDismissed()
        }

        override fun onAdExpired(ad: InterstitialAd) {
            XMediatorLogger.warning(Category.getStack()) { "onAdExpired: ${interstitialRequest.auctionResult?.creativeFormat}-${interstitialRequest.auctionResult?.id}" }
            // Expiry is reported as a show failure named "expired" that carries no SDK error code.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "expired"))
        }
    }

    override fun onLoad() {
        val ad = InterstitialAd(applicationContext).also {
            interstitialAd = it
        }

        ad.run {
            setListener(listener)
            load(interstitialRequest)
        }
    }

    override fun onDestroy() {
        // The request is released before the ad, and the safe call leaves this harmless when
        // onLoad never ran.
        interstitialRequest.destroy()
        interstitialAd?.destroy()
    }

    override fun isReady(): Boolean = interstitialAd?.canShow() ?: false

    override fun onShowed(activity: Activity) {
        interstitialAd?.show()
    }
}
