package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.find
import com.google.gson.annotations.SerializedName

/**
 * One bid slot of a partner in the init answer. ad_type is an AdType value ("banner"...); an
 * unknown one leaves the slot without ad type.
 */
internal data class SlotDto(
    @SerializedName("ad_type") val adType: String?,
    @SerializedName("bid_id") val bidId: String,
    @SerializedName("bid_type") val bidType: String?,
    @SerializedName("bid_partners") val bidPartners: List<BidPartnerDto>?,
    @SerializedName("instance_id") val instanceId: String?,
) {
    fun toSlot(): BidSlot = BidSlot(
        adType = adType?.let { AdType::value find it },
        bidID = bidId,
        bidType = bidType?.let { BidType.parse(it) },
        bidPartners = bidPartners?.map { it.toBidPartner() },
        instanceId = instanceId,
    )
}
