package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The instance that filled: its id, network and ecpm.
 */
data class WinnerPartnerDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("ecpm")
    val ecpm: Float,
)
