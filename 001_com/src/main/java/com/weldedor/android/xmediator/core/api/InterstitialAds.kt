/*
 * Binds the shared placement logic of FullscreenAds to interstitials. For each placement, the
 * factory wraps a new Interstitial, made with the given activity, in an InterstitialWrapper that
 * reports to the placement's auto-loader and the shared event notifier.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.utils.logging.Category
import com.weldedor.android.xmediator.core.fullscreen.interstitial.InterstitialWrapper

/**
 * Interstitials by placement id.
 */
class InterstitialAds internal constructor() : FullscreenAds<InterstitialAds.Listener>(
    Category.interstitial,
    { activity, placementId, autoLoader, eventNotifier ->
        InterstitialWrapper(placementId, autoLoader, eventNotifier, Interstitial.create(activity, placementId))
    },
) {
    interface Listener : FullscreenAds.Listener
}
