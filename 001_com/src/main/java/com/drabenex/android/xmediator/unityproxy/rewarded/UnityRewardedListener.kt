/*
 * Has the same load and show callbacks as the interstitial listener, plus the reward event from
 * RewardListener, all in one interface.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Implemented by the engine: a rewarded ad's events, delivered off the main thread.
 */
interface UnityRewardedListener {
    fun onClicked()

    fun onDismissed()

    /**
     * Of these callbacks, only this one has no counterpart on the interstitial listener.
     */
    fun onEarnedReward()

    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)

    fun onFailedToShow(showError: ShowError)

    fun onImpression(impressionData: ImpressionData)

    fun onLoaded(loadResult: LoadResult)

    fun onPrebiddingFinished(result: PrebiddingResults)

    fun onShowed()
}
