/*
 * Adapts a BidMachine rewarded ad to the mediation RewardedAdapter contract. onLoad creates the
 * ad, stores it, attaches the shared listener and loads the supplied RewardedRequest. SDK
 * callbacks are forwarded to the base class's loadListener, showListener and rewardListener.
 * isReady, onShowed and onDestroy all work through the stored ad, so before onLoad they are no-ops
 * or return false.
 */
package com.drabenex.xmediator.mediation.stack.adapter.mediation

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.stack.utils.getStack

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class StackRewardedAdapter(
    private val rewardedRequest: RewardedRequest,
    private val applicationContext: Context
) : RewardedAdapter() {

    /**
     * Stays null until onLoad runs, and every onLoad call overwrites it with a new instance.
     */
    private var rewardedAd: RewardedAd? = null

    override fun isReady(): Boolean {
        // Returns false both before a load and whenever the SDK reports that the ad cannot show.
        return rewardedAd?.canShow() ?: false
    }

    private val listener = object : RewardedListener {
        override fun onAdLoaded(ad: RewardedAd) {
            XMediatorLogger.debug(Category.getStack()) { "onAdLoaded" }
            // The creative id comes from the loaded ad's own auction result, while onAdExpired
            // reads the request's result.
            loadListener?.onLoaded(ad.auctionResult?.creativeId)
        }

        override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {
            XMediatorLogger.debug(Category.getStack()) { "onAdLoadFailed: $error" }
            // The SDK error code and message carry over into the mediation load error unchanged.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.code, errorName = error.message)
            )
        }

        override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
            XMediatorLogger.error(Category.getStack()) { "onAdShowFailed: $error" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(error.code, error.message)
            )
        }

        override fun onAdImpression(ad: RewardedAd) {
            XMediatorLogger.debug(Category.getStack()) { "onAdImpression" }
            showListener?.onShowed()
            // One SDK impression triggers both the show callback and the network impression
            // callback.
            showListener?.onNetworkImpression()
        }

        override fun onAdClicked(ad: RewardedAd) {
            XMediatorLogger.debug(Category.getStack()) { "onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
            XMediatorLogger.debug(Category.getStack()) { "onAdClosed" }
            showListener?.onDismissed()
        }

        override fun onAdRewarded(ad: RewardedAd) {
            XMediatorLogger.debug(Category.getStack()) { "onAdRewarded" }
            // The reward is sent to rewardListener rather than showListener, so reward handling
            // stays separate from the show lifecycle.
            rewardListener?.onEarnReward()
        }

        override fun onAdExpired(ad: RewardedAd) {
            XMediatorLogger.warning(Category.getStack()) { "onAdExpired: ${rewardedRequest.auctionResult?.creativeFormat}-${rewardedRequest.auctionResult?.id}" }
            // An expired ad is reported as a show failure named "expired", with no SDK error code.
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "expired"))
        }
    }

    override fun onLoad() {
        val ad = RewardedAd(applicationContext).also {
            rewardedAd = it
        }

        ad.run {
            setListener(listener)
            load(rewardedRequest)
        }
    }

    override fun onDestroy() {
        // The request is destroyed first; the safe call skips the ad if it was never created.
        rewardedRequest.destroy()
        rewardedAd?.destroy()
    }

    override fun onShowed(activity: Activity) {
        rewardedAd?.show()
    }
}
