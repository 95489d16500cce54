/*
 * Groups the placement list, parallelism and retry settings that start uses.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

data class BufferConfiguration(
    val placementsConfigurations: List<PlacementConfiguration>,
    val concurrency: Concurrency,
    val retry: Retry
)
