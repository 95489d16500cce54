/*
 * Binds FullscreenAds to rewarded ads. Each placement's factory wraps a new Rewarded in a
 * RewardedWrapper, fed by the placement's auto-loader and event notifier, and listeners also get
 * onEarnedReward besides the shared fullscreen events.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.utils.logging.Category
import com.weldedor.android.xmediator.core.fullscreen.rewarded.RewardedWrapper

/**
 * Rewarded ads by placement id.
 */
class RewardedAds internal constructor() : FullscreenAds<RewardedAds.Listener>(
    Category.rewarded,
    { activity, placementId, autoLoader, eventNotifier ->
        RewardedWrapper(placementId, autoLoader, eventNotifier, Rewarded.create(activity, placementId))
    },
) {
    interface Listener : FullscreenAds.Listener {
        fun onEarnedReward(placementId: String)
    }
}
