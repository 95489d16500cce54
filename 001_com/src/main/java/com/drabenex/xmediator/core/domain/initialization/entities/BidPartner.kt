/*
 * Holds a bid partner's ID, its name and an untyped parameter map.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class BidPartner(
    val id: String,
    val name: String,
    val params: Map<String, Any>,
)
