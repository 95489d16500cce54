/*
 * Ties one Interstitial to its placement. The constructor sets the ad's listener, which routes
 * each ad event to the placement's auto-loader, to the app's listeners, or to both. The wrapper
 * operations pass straight through to the ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper

/**
 * Connects an Interstitial ad to the fullscreen wrapper contract, as RewardedWrapper does a
 * Rewarded one.
 */
internal class InterstitialWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
    override val ad: Interstitial,
) : FullscreenWrapper<Interstitial> {
    /**
     * The listener is set during construction, so every event the ad raises afterwards is routed.
     */
    init {
        ad.listener = object : Interstitial.Listener {
            override fun onClicked() = eventNotifier.onClicked(placementId)

            // A dismissal tells the app and also starts a new load, so the placement has a fresh
            // ad for its next show.
            override fun onDismissed() {
                autoLoadingFullscreenListener.onDismissed()
                eventNotifier.onDismissed(placementId)
            }

            // A failed load goes only to the auto-loader, not to the app. Retries wait 10 s, 20 s,
            // 40 s, 80 s and 160 s, then 300 s, because 320 s is capped.
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) =
                autoLoadingFullscreenListener.onFailedToLoad()

            // A failed show reloads with no wait and reports the error to the app.
            override fun onFailedToShow(showError: ShowError) {
                autoLoadingFullscreenListener.onFailedToShow()
                eventNotifier.onFailedToShow(placementId, showError)
            }

            // The placement reported is the one in the impression data, not this wrapper's
            // placementId.
            override fun onImpression(impressionData: ImpressionData) = eventNotifier.onImpression(impressionData)

            // Resetting the auto-loader first means that a later load failure waits the shortest
            // time, 10 s, again.
            override fun onLoaded(loadResult: LoadResult) {
                autoLoadingFullscreenListener.onLoaded(loadResult)
                eventNotifier.onLoaded(placementId, loadResult)
            }

            override fun onShowed() = eventNotifier.onShowed(placementId)
        }
    }

    override fun isReady(): Boolean = ad.isReady()

    override fun load() = ad.load()

    override fun show(activity: Activity) = ad.show(activity)

    override fun destroy() = ad.destroy()
}
