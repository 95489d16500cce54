/*
 * Fans one fullscreen ad type's events out to the app's listeners. Each method walks the listener
 * list in order and makes the same call on each listener. The reward event is added as an
 * extension only for notifiers of rewarded listeners.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.FullscreenAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells every listener the app added of one ad type's events, tagged with the placement.
 */
internal class FullscreenEventNotifier<L : FullscreenAds.Listener> {
    /**
     * Callers add and remove listeners here directly. The copy-on-write list lets a listener be
     * removed during delivery without breaking the loop, because iteration walks a snapshot.
     * Duplicates are not refused, so a listener added twice is told twice.
     */
    val listeners = CopyOnWriteArrayList<L>()

    /**
     * With no listeners, each event is simply dropped.
     */
    fun onClicked(placementId: String) = listeners.forEach { it.onClicked(placementId) }

    fun onDismissed(placementId: String) = listeners.forEach { it.onDismissed(placementId) }

    fun onFailedToShow(placementId: String, showError: ShowError) =
        listeners.forEach { it.onFailedToShow(placementId, showError) }

    /** The placement is the one the impression data names. */
    fun onImpression(impressionData: ImpressionData) =
        listeners.forEach { it.onImpression(impressionData.placementId, impressionData) }

    fun onLoaded(placementId: String, loadResult: LoadResult) = listeners.forEach { it.onLoaded(placementId, loadResult) }

    fun onShowed(placementId: String) = listeners.forEach { it.onShowed(placementId) }
}

/**
 * Only notifiers of rewarded listeners get this, since only that listener type has onEarnedReward.
 */
internal fun FullscreenEventNotifier<RewardedAds.Listener>.onEarnedReward(placementId: String) =
    listeners.forEach { it.onEarnedReward(placementId) }
