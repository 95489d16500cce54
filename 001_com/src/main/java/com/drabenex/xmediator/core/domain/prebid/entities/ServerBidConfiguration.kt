/*
 * Identifies a server bidder by ID and name, with no bid slot.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class ServerBidConfiguration(
    val bidderId: String,
    val bidderName: String
)
