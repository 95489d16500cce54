/*
 * Holds a client bid's nullable eCPM and its parameter map.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class ClientBid(
    val ecpm: Float?,
    val params: Map<String, Any>
)
