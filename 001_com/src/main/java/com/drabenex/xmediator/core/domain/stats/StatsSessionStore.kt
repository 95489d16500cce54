/*
 * Holds per-session ad statistics in concurrent collections: eCPMs of successful loads and request
 * counts per placement, request round-trip latencies, and init latency per network. Callers add
 * values as events happen, and readers get averages, counts or list copies. The store registers
 * itself with the SessionManager. When the client-session-id toggle is on, it reports the
 * manager's session id and clears the per-session stats on each session change. Otherwise it
 * reports a random id fixed for this instance's lifetime.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.initialization.SessionChangeObserver
import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

internal class StatsSessionStore(private val sessionManager: SessionManager) : SessionChangeObserver {

    private val placementIdEcpmsMap = ConcurrentHashMap<String, ConcurrentLinkedQueue<Float>>()
    private val initializedNetworks = ConcurrentHashMap<String, Long>()
    private val roundTripLatencies = ConcurrentLinkedQueue<Long>()
    private val placementIdRequestsCount = ConcurrentHashMap<String, AtomicInteger>()

    private val legacySessionId: String = UUID.randomUUID().toString()

    /**
     * Registering here means every session change the manager reports reaches sessionChanged.
     */
    init {
        sessionManager.addSessionChangeObserver(this)
    }

    /**
     * Initialized networks are not cleared, so init latencies carry over across sessions.
     */
    private fun resetStats() {
        placementIdEcpmsMap.clear()
        roundTripLatencies.clear()
        placementIdRequestsCount.clear()
    }

    fun addInitializedNetwork(network: String, rtt: Long = 0L) {
        initializedNetworks[network] = rtt
    }

    fun addRequestRoundTripLatency(latency: Long) {
        roundTripLatencies.offer(latency)
        roundTripLatencies.trimLongQueue(10)
    }

    fun addSuccessEcpm(placementId: String, ecpm: Float) {
        // If another thread inserted a queue between the lookup and putIfAbsent, that thread's
        // queue is used, so no eCPM goes into an orphaned queue.
        val ecpmsTemp = placementIdEcpmsMap[placementId] ?: ConcurrentLinkedQueue<Float>().let { newQueue ->
                placementIdEcpmsMap.putIfAbsent(placementId, newQueue) ?: newQueue
            }
        ecpmsTemp.add(ecpm)
        ecpmsTemp.trimFloatQueue(100)
    }

    fun getAverageInitRoundTripLatency(): Long? {
        // Networks added without an rtt count as 0 and lower the average; for example, rtts of 100
        // and 0 give 50.
        return if (initializedNetworks.isEmpty()) null
        else initializedNetworks.values.average().toLong()
    }

    fun getAverageRequestRoundTripLatency(): Long? {
        return if (roundTripLatencies.isEmpty()) null else roundTripLatencies.average().toLong()
    }

    fun getInitializedNetworks(): List<String> {
        return initializedNetworks.keys.toList()
    }

    fun getInitializedNetworksDetailed(): Map<String, Long> {
        // Returns the live map rather than a copy, so callers see later additions.
        return initializedNetworks
    }

    /**
     * Returns null for a placement that has never been counted, rather than 0.
     */
    fun getRequestCount(placementId: String): Int? {
        return placementIdRequestsCount[placementId]?.get()
    }

    fun getSessionId(): String {
        return if (XMediatorToggles.isClientSessionIdForStatsEnabled) {
            sessionManager.sessionId
        } else {
            legacySessionId
        }
    }

    fun getSuccessEcpms(placementId: String): List<Float> {
        return placementIdEcpmsMap[placementId]?.toList() ?: emptyList()
    }

    fun incrementRequestCount(placementId: String) {
        // putIfAbsent makes concurrent first calls share one counter that starts at 0, so the
        // first increment yields 1.
        placementIdRequestsCount.putIfAbsent(placementId, AtomicInteger(0))
        placementIdRequestsCount[placementId]?.incrementAndGet()
    }

    override fun sessionChanged() {
        // The reset is tied to the same toggle that makes getSessionId use the manager's id, so
        // the stats follow the session they are reported under.
        if (XMediatorToggles.isClientSessionIdForStatsEnabled) {
            resetStats()
        }
    }
}
