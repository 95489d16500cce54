/*
 * Carries the same impression fields as ImpressionDetailsEntity, without its generated row id.
 */
package com.drabenex.xmediator.core.infrastructure.room

internal data class ImpressionDetails(
	val placementId: String,
	val sessionCounter: Long,
	val timeToShow: Long,
	val type: String,
	val timestamp: Long,
)
