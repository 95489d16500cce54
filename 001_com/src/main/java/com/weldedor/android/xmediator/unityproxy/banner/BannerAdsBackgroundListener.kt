/*
 * Forwards banner click, impression and load callbacks from the mediation SDK to a
 * UnityBannerAdsListener, submitting each one as a task to the injected executor instead of
 * calling the listener on the callback's own thread.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.Executor

internal class BannerAdsBackgroundListener(
    private val bannerAdsListener: UnityBannerAdsListener,
    private val backgroundThreadExecutor: Executor
) : BannerAds.Listener {

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute(block)
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread {
            bannerAdsListener.onClicked(placementId)
        }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnBackgroundThread {
            // The DTO conversion sits inside the submitted lambda, so it runs on the executor's
            // thread together with the listener call, after this override has returned.
            bannerAdsListener.onImpression(
                placementId,
                ImpressionDataDto.from(impressionData)
            )
        }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread {
            bannerAdsListener.onLoaded(
                placementId,
                LoadResultDto.from(loadResult)
            )
        }
    }
}
