package com.drabenex.xmediator.core.api.entities

/**
 * The ad that made an impression: the winning instance of the load and where it was shown.
 */
public data class ImpressionData(
    val placementId: String,
    val waterfallId: String,
    val networkName: String,
    val ecpm: Float,
    val creativeId: String?,
) {
    public companion object {
        /**
         * Null when the load has no successful instance, so there is no ad to tell of.
         */
        @JvmStatic
        public fun from(loadResult: LoadResult, placementId: String): ImpressionData? =
            loadResult.successResultOrNull()?.let {
                ImpressionData(
                    placementId = placementId,
                    waterfallId = loadResult.waterfallId,
                    networkName = it.information.name,
                    ecpm = it.information.ecpm,
                    creativeId = it.creativeId,
                )
            }
    }
}
