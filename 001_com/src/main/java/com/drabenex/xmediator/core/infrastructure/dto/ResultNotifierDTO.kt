/*
 * Carries the winning partner as JSON, or null if none.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class ResultNotifierDTO(
    @SerializedName("winner_partner")
    val winnerPartner: WinnerPartnerDTO?,
)
