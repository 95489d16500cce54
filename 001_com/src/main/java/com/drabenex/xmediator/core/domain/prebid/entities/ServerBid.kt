/*
 * Holds a server-side bid's parameters; unlike ClientBid, it has no eCPM.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

data class ServerBid(
    val params: Map<String, Any>
)
