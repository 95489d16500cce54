/*
 * Reads a bid partner from the server response and converts it to the domain BidPartner, passing
 * id, name and params through as they are.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.google.gson.annotations.SerializedName

internal data class BidPartnerDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("params") val params: Map<String, Any>
) {
    fun toBidPartner(): BidPartner {
        return BidPartner(
            id = id,
            name = name,
            params = params
        )
    }
}
