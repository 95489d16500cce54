package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One filled waterfall, kept for the placement's history.
 */
@Entity(tableName = "WaterfallResult")
internal data class WaterfallResultEntity(
	@PrimaryKey(autoGenerate = true)
	val id: Long = 0L,
	val placementId: String,
	val adType: String,
	val network: String,
	val sessionCounter: Long,
	val ecpm: Float,
	val latency: Long,
	val timestamp: Long,
)
