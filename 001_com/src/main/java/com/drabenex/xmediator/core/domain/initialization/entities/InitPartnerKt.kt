/*
 * Converts partners and waterfall adapter configurations into InitPartner values. The
 * client-bidder variant copies the partner's params and, when bidConfig is present, adds it under
 * the bid_slots key, replacing any existing entry with that name.
 */
@file:JvmName("InitPartnerKt")

package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal fun Partner.toInitPartner() =
    InitPartner(
        classname = classname,
        name = name,
        params = params
    )

internal fun Partner.toInitClientBidderPartner(): InitPartner =
    InitPartner(
        classname = classname,
        name = name,
        params = toClientBidderParams()
    )

private fun Partner.toClientBidderParams(): Map<String, Any> {
    val map: MutableMap<String, Any> = params.toMutableMap()
    bidConfig?.let { map.putAll(mapOf("bid_slots" to it)) }
    // Returns a read-only copy, so the result does not share the mutable working map.
    return map.toMap()
}

internal fun WaterfallAdapterConfiguration.toInitPartner() =
    InitPartner(
        classname = classname,
        name = name,
        params = params
    )
