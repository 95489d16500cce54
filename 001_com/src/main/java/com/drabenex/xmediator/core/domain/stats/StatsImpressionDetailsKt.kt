/*
 * Converts an impression record into its Room entity, adding the timestamp and session counter the
 * caller supplies; adType is stored in the entity's type field.
 */
@file:JvmName("StatsImpressionDetailsKt")

package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.ImpressionDetailsEntity

internal fun StatsImpressionDetails.toImpressionDetailsEntity(timestamp: Long, sessionCounter: Long): ImpressionDetailsEntity {
    return ImpressionDetailsEntity(
        placementId = this.placementId,
        sessionCounter = sessionCounter,
        timeToShow = this.timeToShow,
        type = this.adType,
        timestamp = timestamp
    )
}
