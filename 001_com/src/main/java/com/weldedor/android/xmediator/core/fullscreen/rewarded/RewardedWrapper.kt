/*
 * Adapts a Rewarded ad to the FullscreenWrapper contract: isReady, load, show and destroy pass
 * straight through to the wrapped ad. At construction it installs a listener that splits each ad
 * callback between two consumers. The auto-loading listener gets load, dismiss and show-failure
 * signals, and the event notifier gets public events tagged with the placement id. When both are
 * called, the auto-loading listener always runs first.
 */
package com.weldedor.android.xmediator.core.fullscreen.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper
import com.weldedor.android.xmediator.core.fullscreen.onEarnedReward

internal class RewardedWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
    override val ad: Rewarded,
) : FullscreenWrapper<Rewarded> {
    init {
        // placementId is captured only by this listener, not stored as a property, so every
        // forwarded event carries the placement this wrapper was built for.
        ad.listener = object : Rewarded.Listener {
            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            override fun onDismissed() {
                autoLoadingFullscreenListener.onDismissed()
                eventNotifier.onDismissed(placementId)
            }

            override fun onEarnedReward() {
                eventNotifier.onEarnedReward(placementId)
            }

            // Load failures go only to the auto-loading listener; loadError and loadResult are
            // dropped, so the event notifier hears nothing here.
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                autoLoadingFullscreenListener.onFailedToLoad()
            }

            override fun onFailedToShow(showError: ShowError) {
                autoLoadingFullscreenListener.onFailedToShow()
                eventNotifier.onFailedToShow(placementId, showError)
            }

            // Unlike the other events, impressions are forwarded without the placement id.
            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(impressionData)
            }

            override fun onLoaded(loadResult: LoadResult) {
                autoLoadingFullscreenListener.onLoaded(loadResult)
                eventNotifier.onLoaded(placementId, loadResult)
            }

            override fun onShowed() {
                eventNotifier.onShowed(placementId)
            }
        }
    }

    /**
     * Readiness is read from the wrapped ad on every call, with nothing cached.
     */
    override fun isReady(): Boolean =
        ad.isReady()

    override fun load() = ad.load()

    override fun show(activity: Activity) = ad.show(activity)

    override fun destroy() = ad.destroy()
}
