@file:JvmName("StatsSessionStoreKt")

package com.drabenex.xmediator.core.domain.stats

import java.util.concurrent.ConcurrentLinkedQueue

// Drops the oldest element once the queue grows past the limit.
internal fun ConcurrentLinkedQueue<Long>.trimLongQueue(limit: Int) {
    // Removes at most one element, so call this after every add to hold the limit.
    if (size > limit) poll()
}

// Drops the oldest element once the queue grows past the limit.
internal fun ConcurrentLinkedQueue<Float>.trimFloatQueue(limit: Int) {
    if (size > limit) poll()
}
