/*
 * Load callbacks pass the SDK's LoadResult, LoadError and PrebiddingResults through unchanged.
 * Show callbacks report display, show failure, click, dismissal and impression.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Implemented by the engine: a banner's events, delivered off the main thread.
 */
interface UnityBannerListener {
    fun onClicked()

    fun onDismissed()

    fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)

    fun onFailedToShow(showError: ShowError)

    fun onImpression(impressionData: ImpressionData)

    fun onLoaded(loadResult: LoadResult)

    /**
     * Only the banner listener has this callback. It gets the whole LoadResult rather than
     * ImpressionData.
     */
    fun onNetworkImpression(loadResult: LoadResult)

    fun onPrebiddingFinished(result: PrebiddingResults)

    fun onShowed()
}
