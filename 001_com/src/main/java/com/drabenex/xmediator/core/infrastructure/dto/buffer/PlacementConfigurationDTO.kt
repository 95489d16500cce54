/*
 * Turns one buffer placement of the init answer into the domain PlacementConfiguration, resolving
 * the ad type string by matching it against the AdType values.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.PlacementConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.find
import com.google.gson.annotations.SerializedName

/**
 * A placement the buffer keeps loaded; ad_type is an AdType value ("interstitial", "rewarded").
 */
internal data class PlacementConfigurationDTO(
    @SerializedName("ad_type") val adType: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lazy_load") val isLazyLoad: Boolean,
    @SerializedName("buffer_size") val bufferSize: Int,
    @SerializedName("priority") val priority: Int,
) {
    /**
     * An unknown ad type is not tolerated here, unlike in SlotDto. checkNotNull throws
     * IllegalStateException naming the value, e.g. "Unknown ad type: xyz", and the exception
     * reaches the caller of this conversion.
     */
    fun toPlacementConfiguration() = PlacementConfiguration(
        placement = Placement(checkNotNull(AdType::value find adType) { "Unknown ad type: $adType" }, placementId),
        isLazyLoad = isLazyLoad,
        bufferSize = bufferSize,
        priority = priority,
    )
}
