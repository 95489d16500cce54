/*
 * Holds the timeouts used for initialization and for auctions.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class InitParams(
    val initTimeout: Long,
    val auctionTimeout: Long,
)
