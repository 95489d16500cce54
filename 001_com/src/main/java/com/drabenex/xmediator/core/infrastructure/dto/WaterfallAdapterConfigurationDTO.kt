package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.google.gson.annotations.SerializedName

/**
 * One instance of a waterfall answer. classname names the network class that loads it.
 */
internal data class WaterfallAdapterConfigurationDTO(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("params") val params: Map<String, Any>?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?,
) {
    /**
     * Absent params become an empty map.
     */
    fun toConfiguration(): WaterfallAdapterConfiguration =
        WaterfallAdapterConfiguration(id, name, classname, ecpm, params.orEmpty(), notifyParams)
}
