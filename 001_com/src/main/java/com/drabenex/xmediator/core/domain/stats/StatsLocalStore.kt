package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.ImpressionDetailsEntity
import com.drabenex.xmediator.core.infrastructure.room.WaterfallNetwork
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The placements' history across sessions: filled waterfalls and impressions, each row tagged with
 * the session counter it came in. Kept in memory for the process's life.
 */
internal class StatsLocalStore {

    private val waterfallResults = ConcurrentLinkedQueue<WaterfallResultEntity>()
    private val impressionDetails = ConcurrentLinkedQueue<ImpressionDetailsEntity>()

    @Volatile
    var sessionCounter: Long = 0L
        private set

    /**
     * Starts the next session: rows added from now on carry the new counter.
     */
    fun startSession() {
        sessionCounter++
    }

    fun addWaterfallResult(entity: WaterfallResultEntity) {
        waterfallResults.add(entity)
    }

    fun addImpressionDetails(entity: ImpressionDetailsEntity) {
        impressionDetails.add(entity)
    }

    fun getEcpms(placementId: String): List<Float> =
        waterfallResults.filter { it.placementId == placementId }.map { it.ecpm }

    fun getWaterfallNetworks(placementId: String): List<WaterfallNetwork> =
        waterfallResults.filter { it.placementId == placementId }
            .map { WaterfallNetwork(it.network, it.ecpm, it.sessionCounter) }
}
