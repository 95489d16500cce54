/*
 * Reports the time to show and an optional error string as JSON.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class ShowDetailsDto(
    @SerializedName("time_to_show")
    val timeToShow: Long,
    @SerializedName("error")
    val error: String?,
)
