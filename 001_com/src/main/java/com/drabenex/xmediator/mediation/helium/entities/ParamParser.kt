/*
 * Reads the "partner_id" entry of a string map to name the matching bid partner and to build
 * server params holding the winner and, if known, the auction id.
 */
package com.drabenex.xmediator.mediation.helium.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidPartner
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

const val AUCTION_ID_KEY = "auction_id"
const val WINNER_PARTNER_ID_KEY = "winner_partner_id"

/**
 * A missing partner_id compares as empty; null bidPartners or no match gives null.
 */
internal fun Map<String, String>.findTrackName(bidderConfiguration: BidderConfiguration): String? {
    return bidderConfiguration.bidSlot.bidPartners?.find { it: BidPartner ->
        it.id == get("partner_id").orEmpty()
    }?.name
}

internal fun Map<String, String>.toServerParams(loadId: String?): MutableMap<String, String> {
    return mutableMapOf(
        WINNER_PARTNER_ID_KEY to (get("partner_id") ?: "unknown")
    ).apply {
        if (loadId != null) {
            this[AUCTION_ID_KEY] = loadId
        }
    }
}
