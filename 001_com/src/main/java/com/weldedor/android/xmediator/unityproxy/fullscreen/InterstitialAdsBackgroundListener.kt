/*
 * Adapts interstitial SDK callbacks for the Unity side. Each callback hands its work to the
 * injected executor and returns at once. The queued task then passes the placement id to the Unity
 * listener, converting SDK error, impression and load objects to DTOs on the way.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import java.util.concurrent.Executor

internal class InterstitialAdsBackgroundListener(
    private val interstitialListener: UnityFullScreenListener,
    private val backgroundThreadExecutor: Executor,
) : InterstitialAds.Listener {

    /**
     * execute returns without waiting, so the Unity listener never runs on the thread that raised
     * the callback. Which thread runs the block, and in what order, is up to the executor.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block()
        }
    }

    override fun onClicked(placementId: String) = runOnBackgroundThread {
        interstitialListener.onClicked(placementId)
    }

    override fun onDismissed(placementId: String) = runOnBackgroundThread {
        interstitialListener.onDismissed(placementId)
    }

    /**
     * The toDto conversion happens inside the queued block, on the executor's thread.
     */
    override fun onFailedToShow(placementId: String, showError: ShowError) = runOnBackgroundThread {
        interstitialListener.onFailedToShow(placementId, showError.toDto())
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) =
        runOnBackgroundThread {
            interstitialListener.onImpression(placementId, ImpressionDataDto.from(impressionData))
        }

    override fun onLoaded(placementId: String, loadResult: LoadResult) = runOnBackgroundThread {
        interstitialListener.onLoaded(placementId, LoadResultDto.from(loadResult))
    }

    override fun onShowed(placementId: String) = runOnBackgroundThread {
        interstitialListener.onShowed(placementId)
    }
}
