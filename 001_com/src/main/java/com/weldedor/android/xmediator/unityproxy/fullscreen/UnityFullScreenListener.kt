package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * Implemented by the engine: the interstitials' events, each with its placement, delivered off the
 * main thread.
 */
interface UnityFullScreenListener {
    fun onClicked(placementId: String)

    fun onDismissed(placementId: String)

    fun onFailedToShow(placementId: String, showError: ShowErrorDto)

    fun onImpression(placementId: String, impressionData: ImpressionDataDto)

    fun onLoaded(placementId: String, loadResult: LoadResultDto)

    fun onShowed(placementId: String)
}
