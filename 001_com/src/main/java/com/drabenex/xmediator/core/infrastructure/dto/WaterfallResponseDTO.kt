/*
 * Models the waterfall response: its identifiers, optional auto refresh, confidence and notify
 * params, and the instances to load.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * fast_impression_instances is nullable. Its empty-list default applies when this constructor is
 * called from Kotlin.
 */
internal data class WaterfallResponseDTO(
    @SerializedName("waterfall_id")
    val waterfallId: String,
    @SerializedName("lifecycle_id")
    val lifecycleId: String,
    @SerializedName("auto_refresh")
    val autoRefresh: Long?,
    @SerializedName("confidence")
    val confidence: ConfidenceDTO?,
    @SerializedName("instances")
    val instances: List<WaterfallAdapterConfigurationDTO>,
    @SerializedName("notify_params")
    val notifyParams: Map<String, Any>?,
    @SerializedName("fast_impression_instances")
    val fastImpressionInstances: List<WaterfallAdapterConfigurationDTO>? = emptyList(),
)
