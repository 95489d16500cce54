package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ImpressionDetails")
internal data class ImpressionDetailsEntity(
	@PrimaryKey(autoGenerate = true)
	val id: Long = 0L,
	val placementId: String,
	val sessionCounter: Long,
	val timeToShow: Long,
	val type: String,
	val timestamp: Long,
)
