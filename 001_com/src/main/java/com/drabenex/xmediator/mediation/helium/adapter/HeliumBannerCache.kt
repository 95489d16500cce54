/*
 * Keeps one loaded Helium banner per placement name, together with its price, winning bid info and
 * load id. The map is a single process-wide ConcurrentHashMap that many threads can read and write
 * at once. A later put for the same placement replaces the earlier entry. The Boolean from remove
 * lets HeliumBannerAdapter tell a banner it has just claimed from one that was already used.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.utils.Helium
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal object HeliumBannerCache {

    data class BannerCached(
        val banner: HeliumBannerAd,
        val price: Double,
        val winningBidInfo: Map<String, String>,
        val loadId: String?
    )

    private val cache: ConcurrentMap<String, BannerCached> = ConcurrentHashMap()

    /**
     * Returns null when nothing is stored, and logs only on a hit.
     */
    fun get(placement: String): BannerCached? = cache[placement]?.also {
        XMediatorLogger.info(Category.Helium) { "Returning cached ad result for $placement" }
    }

    fun put(placement: String, ad: BannerCached) {
        XMediatorLogger.info(Category.Helium) { "Storing ad result for $placement" }
        cache[placement] = ad
    }

    /**
     * Returns true only to the caller that removed an existing entry. A second call for the same
     * placement gets false.
     */
    fun remove(placement: String): Boolean {
        XMediatorLogger.info(Category.Helium) { "Removing ad result for $placement" }
        return cache.remove(placement) != null
    }
}
