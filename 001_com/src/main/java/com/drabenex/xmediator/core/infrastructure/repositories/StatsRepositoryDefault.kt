/*
 * Fronts two stores. Per-session counters and latencies live in StatsSessionStore. Waterfall
 * results and impressions also go to StatsLocalStore, stamped with the current time and the
 * store's session counter. Every local-store read and write is gated on
 * XMediatorToggles.statsLocalEnabled, except initLocalStore, which starts a local session
 * regardless. The latency getters report 0 when the session store has no average.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.core.StandardClockTimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.stats.StatsImpressionDetails
import com.drabenex.xmediator.core.domain.stats.StatsLocalStore
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsSessionStore
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.stats.groupBySessionCounter
import com.drabenex.xmediator.core.domain.stats.toEcpmStatsMap
import com.drabenex.xmediator.core.domain.stats.toImpressionDetailsEntity
import com.drabenex.xmediator.core.domain.stats.toWaterfallResultEntity
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * The session's stats (StatsSessionStore) and, unless the historic stats toggle turns it off, the
 * placements' history (StatsLocalStore). getAdStats gives what the next waterfall request and the
 * notifications carry: the session's cpm_last and impression_count of filled waterfalls, the
 * request count, and the same from the history under "hist_" with the first and last network of
 * each session.
 */
internal class StatsRepositoryDefault(
    private val statsSessionStore: StatsSessionStore,
    private val statsLocalStore: StatsLocalStore = StatsLocalStore(),
    private val timeProvider: TimeProvider = StandardClockTimeProvider(),
) : StatsRepository {

    override fun incrementRequestCount(placementId: String) = statsSessionStore.incrementRequestCount(placementId)

    override fun addRequestRoundTripLatency(latency: Long) = statsSessionStore.addRequestRoundTripLatency(latency)

    override fun addInitializedNetwork(name: String, rtt: Long) = statsSessionStore.addInitializedNetwork(name, rtt)

    /**
     * The session ecpm is recorded even with the toggle off; only the history write is skipped.
     * The history entity is stamped with now in milliseconds and the store's current session
     * counter, which groupBySessionCounter later groups by.
     */
    override fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult) {
        statsSessionStore.addSuccessEcpm(statsWaterfallResult.placementId, statsWaterfallResult.ecpm)
        if (XMediatorToggles.statsLocalEnabled) {
            statsLocalStore.addWaterfallResult(
                statsWaterfallResult.toWaterfallResultEntity(timeProvider.nowInMilliseconds(), statsLocalStore.sessionCounter)
            )
        }
    }

    override val networks: List<String>
        get() = statsSessionStore.getInitializedNetworks()

    override val networksDetailed: Map<String, Long>
        get() = statsSessionStore.getInitializedNetworksDetailed()

    /**
     * A missing average is reported as 0L, the same as a measured 0. The request latency below
     * works the same way.
     */
    override val initNetworkLatency: Long
        get() = statsSessionStore.getAverageInitRoundTripLatency() ?: 0L

    override val requestNetworkLatency: Long
        get() = statsSessionStore.getAverageRequestRoundTripLatency() ?: 0L

    /**
     * The map is built in order: the session ecpm stats, then request_count, then the hist_ ecpm
     * stats and hist_networks. With the toggle off and 4 requests on the placement, it holds the
     * session ecpm keys and request_count 4, and no hist_ keys.
     */
    override suspend fun getAdStats(placementId: String, adType: AdType): Map<String, Any> = buildMap {
        putAll(statsSessionStore.getSuccessEcpms(placementId).toEcpmStatsMap())
        // request_count is left out, not set to 0, when the placement has no count.
        statsSessionStore.getRequestCount(placementId)?.let { put(REQUEST_COUNT, it) }
        if (XMediatorToggles.statsLocalEnabled) {
            putAll(statsLocalStore.getEcpms(placementId).toEcpmStatsMap(HIST_PREFIX))
            // hist_networks is added only when the grouping has entries. A placement with no
            // history therefore adds no key at all rather than an empty value.
            statsLocalStore.getWaterfallNetworks(placementId).groupBySessionCounter()
                .takeIf { it.isNotEmpty() }
                ?.let { put(HIST_NETWORKS, it) }
        }
    }

    /**
     * Starts a local-store session whether or not the toggle is on.
     */
    override fun initLocalStore() = statsLocalStore.startSession()

    override fun addImpressionDetails(statsImpressionDetails: StatsImpressionDetails) {
        if (XMediatorToggles.statsLocalEnabled) {
            statsLocalStore.addImpressionDetails(
                statsImpressionDetails.toImpressionDetailsEntity(timeProvider.nowInMilliseconds(), statsLocalStore.sessionCounter)
            )
        }
    }

    /**
     * These are the keys of the getAdStats map. HIST_PREFIX is passed to toEcpmStatsMap so that
     * the history ecpm keys don't clash with the session ones.
     */
    private companion object {
        const val REQUEST_COUNT = "request_count"
        const val HIST_PREFIX = "hist_"
        const val HIST_NETWORKS = "hist_networks"
    }
}
