/*
 * Provides the waterfall-cache logging category and a helper that marks notify parameters as
 * coming from a cached waterfall.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.utils.logging.Category

private val waterfallCacheCategory = Category("WATERFALL-CACHE")

/**
 * A null receiver yields a one-entry map. Otherwise a new map is returned with the flag added or
 * overwritten, and the receiver is left unchanged.
 */
internal fun Map<String, Any>?.withCachedWaterfallFlag(): Map<String, Any> =
    if (this != null) this + ("cached_waterfall" to true)
    else mapOf("cached_waterfall" to true)

internal val Category.Companion.WaterfallCache: Category get() = waterfallCacheCategory
