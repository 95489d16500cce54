package com.weldedor.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto

/**
 * Implemented by the engine: the banners' events, each with its placement, delivered off the main
 * thread.
 */
interface UnityBannerAdsListener {
    fun onClicked(placementId: String)

    fun onImpression(placementId: String, impressionData: ImpressionDataDto)

    fun onLoaded(placementId: String, loadResult: LoadResultDto)
}
