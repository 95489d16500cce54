/*
 * Contract for collecting ad statistics: it records request counts, latencies, initialized
 * networks, waterfall results and impressions, and getAdStats suspends while it builds a map for a
 * timestamp and ad type.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal interface StatsRepository {
    fun incrementRequestCount(placementId: String)
    fun addRequestRoundTripLatency(latency: Long)
    fun addInitializedNetwork(name: String, rtt: Long)
    fun addWaterfallResult(statsWaterfallResult: StatsWaterfallResult)
    val networks: List<String>
    val networksDetailed: Map<String, Long>
    val initNetworkLatency: Long
    val requestNetworkLatency: Long
    suspend fun getAdStats(timeStamp: String, adType: AdType): Map<String, Any>
    fun initLocalStore()
    fun addImpressionDetails(statsImpressionDetails: StatsImpressionDetails)
}
