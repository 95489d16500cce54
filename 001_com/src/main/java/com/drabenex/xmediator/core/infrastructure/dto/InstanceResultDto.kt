/*
 * Reports the outcome of one attempted waterfall instance in wire form. error stays null for
 * successes, because the mapper in InstanceResultDtoKt sets it only for failures.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class InstanceResultDto(
    @SerializedName("id") val id: String,
    @SerializedName("partner") val partner: String,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("latency") val latency: Long,
    @SerializedName("error") val error: String? = null,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?
)
