/*
 * Copies ImpressionData field for field into a flat value the engine reads, keeping creativeId
 * nullable.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ImpressionData

/**
 * The ad that made an impression, for the engine.
 */
data class ImpressionDataDto(
    val placementId: String,
    val waterfallId: String,
    val networkName: String,
    val ecpm: Float,
    val creativeId: String?,
) {
    companion object {
        /**
         * Lets Java-side callers use from as a static method.
         */
        @JvmStatic
        fun from(impressionData: ImpressionData): ImpressionDataDto = with(impressionData) {
            ImpressionDataDto(placementId, waterfallId, networkName, ecpm, creativeId)
        }
    }
}
