/*
 * Shapes stored waterfall rows into report maps: each row becomes a network and cpm pair, and rows
 * are grouped by session counter.
 */
@file:JvmName("StatsLocalStoreKt")

package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.infrastructure.room.WaterfallNetwork

private fun WaterfallNetwork.toNetworkMap(): Map<String, Any> = mapOf(
    "network" to network,
    "cpm" to ecpm
)

private fun List<WaterfallNetwork>.getSessionNetworkMap(): List<Map<String, Any>> = map { it.toNetworkMap() }

/**
 * Groups keep first-seen order, and a single-row session yields only first; for example, three
 * rows for counter 5 give first from row one and last from row three.
 */
internal fun List<WaterfallNetwork>.groupBySessionCounter(): List<Map<String, Any>> {
    return groupBy { it.sessionCounter }
        .values
        .map { waterfalls ->
            if (waterfalls.size > 1) {
                mapOf(
                    "first" to waterfalls.first().toNetworkMap(),
                    "last" to waterfalls.last().toNetworkMap()
                )
            } else {
                mapOf("first" to waterfalls.first().toNetworkMap())
            }
        }
}
