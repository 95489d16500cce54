/*
 * Converts a waterfall result into its Room entity, using the timestamp and session counter the
 * caller supplies.
 */
@file:JvmName("StatsWaterfallResultKt")

package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import java.util.Locale

internal fun StatsWaterfallResult.toWaterfallResultEntity(timestamp: Long, sessionCounter: Long): WaterfallResultEntity {
    // The network name is lowercased with Locale.US, so stored names match whatever the device's
    // default locale is.
    return WaterfallResultEntity(
        placementId = this.placementId,
        adType = this.adType,
        network = this.network.lowercase(Locale.US),
        sessionCounter = sessionCounter,
        ecpm = this.ecpm,
        latency = this.latency,
        timestamp = timestamp
    )
}
