package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import java.util.concurrent.Executor

/**
 * Adapts the SDK rewarded listener to the Unity listener. Every callback is
 * queued on the background executor.
 */
internal class RewardedAdsBackgroundListener(
    private val rewardedListener: UnityRewardedAdsListener,
    private val backgroundThreadExecutor: Executor,
) : RewardedAds.Listener {

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block()
        }
    }

    override fun onClicked(placementId: String) = runOnBackgroundThread {
        rewardedListener.onClicked(placementId)
    }

    override fun onDismissed(placementId: String) = runOnBackgroundThread {
        rewardedListener.onDismissed(placementId)
    }

    /**
     * Queued like the other callbacks, so it reaches the Unity listener after an
     * earlier onShowed or onImpression that is still waiting in the executor.
     */
    override fun onEarnedReward(placementId: String) = runOnBackgroundThread {
        // Delivered through the background executor, like the other callbacks.
        rewardedListener.onEarnedReward(placementId)
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) =
        runOnBackgroundThread {
            rewardedListener.onFailedToShow(placementId, showError.toDto())
        }

    /**
     * The DTO is built inside the queued task, on the executor's thread.
     */
    override fun onImpression(placementId: String, impressionData: ImpressionData) =
        runOnBackgroundThread {
            rewardedListener.onImpression(placementId, ImpressionDataDto.from(impressionData))
        }

    override fun onLoaded(placementId: String, loadResult: LoadResult) = runOnBackgroundThread {
        rewardedListener.onLoaded(placementId, LoadResultDto.from(loadResult))
    }

    override fun onShowed(placementId: String) = runOnBackgroundThread {
        rewardedListener.onShowed(placementId)
    }
}
