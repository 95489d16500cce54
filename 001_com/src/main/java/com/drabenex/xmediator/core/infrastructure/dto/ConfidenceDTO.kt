/*
 * Holds the confidence timeout and threshold read from JSON, both declared as non-null longs.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class ConfidenceDTO(
    @SerializedName("timeout") val timeout: Long,
    @SerializedName("threshold") val threshold: Long
)
