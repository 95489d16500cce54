package com.drabenex.xmediator.core.infrastructure.room

/**
 * The network and ecpm of one stored waterfall result, with the session it came in.
 */
internal data class WaterfallNetwork(
	val network: String,
	val ecpm: Float,
	val sessionCounter: Long,
)
