/*
 * Keeps one loaded Chartboost Mediation fullscreen ad per placement name, with its price and load
 * id. The map is a process-wide ConcurrentHashMap shared by concurrent callers. Putting again for
 * the same placement overwrites the earlier entry.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.Helium
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal object HeliumFullscreenCache {
    data class FullscreenCached(
        val fullscreen: ChartboostMediationFullscreenAd,
        val price: Double,
        val loadId: String?
    )

    private val cache: ConcurrentMap<String, FullscreenCached> = ConcurrentHashMap()

    /**
     * Returns null when the placement has no entry. The log line runs only on a hit.
     */
    fun get(placement: String): FullscreenCached? = cache[placement]?.also {
        XMediatorLogger.info(Category.Helium) { "Returning cached ad result for $placement" }
    }

    fun put(placement: String, ad: FullscreenCached) {
        XMediatorLogger.info(Category.Helium) { "Storing ad result for $placement" }
        cache[placement] = ad
    }

    /**
     * Unlike the banner cache's remove, this returns nothing, so callers cannot tell whether an
     * entry existed.
     */
    fun remove(placement: String) {
        XMediatorLogger.info(Category.Helium) { "Removing ad result for $placement" }
        cache.remove(placement)
    }
}
