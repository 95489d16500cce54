/*
 * Describes a configured partner. bidConfig maps string keys to lists of BidSlot and defaults to
 * null.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class Partner(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val bidConfig: Map<String, List<BidSlot>>?=null,
    val initTimeout: Long,
    val earlyInit: Boolean,
    val mode: PartnerMode
)
