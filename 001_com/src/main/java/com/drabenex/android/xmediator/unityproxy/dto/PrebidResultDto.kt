/*
 * Carries one bidder's prebid outcome to Unity; result holds RESULT_SUCCESS (0) or RESULT_FAILURE
 * (-1), and bidEcpm and error may be null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

/**
 * The Data Transfer Object class for PrebidResult.
 */
internal data class PrebidResultDto(
    val result: Int,
    val bidderName: String,
    val bidId: String,
    val latency: Long,
    val extras: Map<String, Any?>,
    val bidEcpm: Float?,
    val error: InstanceErrorDto?
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_FAILURE = -1
    }
}
