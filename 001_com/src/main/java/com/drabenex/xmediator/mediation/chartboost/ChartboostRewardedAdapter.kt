/*
 * Bridges a Chartboost rewarded ad to the mediation RewardedAdapter contract. onLoad creates a
 * fresh Rewarded for the configured location and asks it to cache; one shared callback object then
 * forwards Chartboost's load, show, click, impression, dismiss and reward events to the adapter's
 * load, show and reward listeners. The Rewarded instance is the only state kept here: isReady and
 * onShowed read its cached flag, and onDestroy drops it, so onLoad must run before a show can
 * happen.
 */
package com.drabenex.xmediator.mediation.chartboost

import android.app.Activity
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.chartboost.entities.ChartboostLoadParams
import com.drabenex.xmediator.mediation.chartboost.utils.chartboost

class ChartboostRewardedAdapter(private val loadParams: ChartboostLoadParams) : RewardedAdapter() {

    /**
     * Created once per adapter and reused by every Rewarded built in onLoad; each forward uses a
     * safe call, so an event arriving while its listener is unset is dropped after logging.
     */
    private val rewardedCallback = object : RewardedCallback {
        override fun onAdClicked(event: ClickEvent, error: ClickError?) {
            XMediatorLogger.debug(Category.chartboost) { "onClicked" }
            // Clicks that carry an error are logged but not forwarded.
            if (error == null) {
                showListener?.onClicked()
            }
        }

        override fun onAdDismiss(event: DismissEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onDismissed" }
            showListener?.onDismissed()
        }

        override fun onAdLoaded(event: CacheEvent, error: CacheError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.chartboost) { "onLoaded" }
                loadListener?.onLoaded()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToLoad: with code ${error.code.name} -> ${error.exception?.message}" }
                // The Chartboost error code's name is passed on as the failure reason.
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = error.code.name))
            }
        }

        override fun onAdRequestedToShow(event: ShowEvent) {
        }

        override fun onAdShown(event: ShowEvent, error: ShowError?) {
            if (error == null) {
                XMediatorLogger.debug(Category.chartboost) { "onShowed" }
                showListener?.onShowed()
            } else {
                XMediatorLogger.warning(Category.chartboost) { "onFailedToShow: with code ${error.code.name} -> ${error.exception?.message}" }
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = error.code.name))
            }
        }

        override fun onImpressionRecorded(event: ImpressionEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onNetworkImpression" }
            showListener?.onNetworkImpression()
        }

        override fun onRewardEarned(event: RewardEvent) {
            XMediatorLogger.debug(Category.chartboost) { "onEarnReward" }
            rewardListener?.onEarnReward()
        }
    }

    private var chartboostRewarded: Rewarded? = null

    /**
     * Not ready before onLoad or after onDestroy, since a null instance falls back to false.
     */
    override fun isReady(): Boolean = chartboostRewarded?.isCached ?: false

    override fun onDestroy() {
        chartboostRewarded = null
        XMediatorLogger.debug(Category.chartboost) { "onDestroy" }
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.chartboost) { "onLoad" }
        // Each load replaces any earlier instance, and because the callback is shared, late events
        // from an older instance still reach the same listeners.
        chartboostRewarded = Rewarded(loadParams.adLocation, rewardedCallback, loadParams.mediation)
        chartboostRewarded?.cache()
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.chartboost) { "onShow" }
        // If nothing is cached the call does nothing and no listener is notified.
        if (chartboostRewarded?.isCached == true) {
            chartboostRewarded?.show()
        }
    }
}
