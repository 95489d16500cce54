/*
 * Adapts a Pangle rewarded ad that bidding has already loaded. onLoad() only reports the bid win
 * with the price from mediaExtraInfo and signals success. onShowed() attaches a listener that
 * turns Pangle callbacks into showListener and rewardListener events, and onDestroy() detaches it,
 * so the listener is bound only between those two calls. A granted reward is also the moment the
 * network impression is reported.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.utils.getPangleBidding

class PangleRewardedC2SRender(private val rewardedAd: PAGRewardedAd) : RewardedAdapter() {

    private val tag = "Rewarded"

    override fun onLoad() {
        // Null when the "price" entry is absent or not a Double; win() then receives null.
        val winnerPrice = rewardedAd.mediaExtraInfo["price"] as? Double
        rewardedAd.win(winnerPrice)
        loadListener?.onLoaded()
    }

    override fun onShowed(activity: Activity) {
        rewardedAd.apply {
            // The listener is set before show() so that it is already in place when the callbacks
            // triggered by showing arrive.
            setAdInteractionListener(interactionListener())
            show(activity)
        }
    }

    /**
     * Always reports ready, because the ad object exists from construction; Pangle is not asked
     * whether the ad is still valid.
     */
    override fun isReady() = true
    override fun onDestroy() {
        // Only detaches the interaction listener; the Pangle ad object itself is not destroyed
        // here.
        rewardedAd.setAdInteractionListener(null)
    }

    private fun interactionListener() = object : PAGRewardedAdInteractionListener {

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.getPangleBidding()) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.getPangleBidding()) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.getPangleBidding()) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        override fun onUserEarnedReward(item: PAGRewardItem) {
            XMediatorLogger.info(Category.getPangleBidding()) { "$tag: onUserEarnedReward $item" }
            rewardListener?.onEarnReward()
            // The network impression is tied to the reward, so a show that earns no reward reports
            // no network impression from this adapter.
            showListener?.onNetworkImpression()
        }

        override fun onUserEarnedRewardFail(code: Int, message: String?) {
            // A failed reward is only logged; no listener is notified.
            XMediatorLogger.warning(Category.getPangleBidding()) {
                "$tag: onUserEarnedRewardFail code: $code message: $message"
            }
        }
    }
}
