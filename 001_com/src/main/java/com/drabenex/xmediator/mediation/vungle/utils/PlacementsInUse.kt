/*
 * Tracks which adapter currently claims each placement id. Adapters are held only weakly, so a
 * garbage-collected adapter stops counting as in use, and a later add for the same id replaces the
 * earlier claim.
 */
package com.drabenex.xmediator.mediation.vungle.utils

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class PlacementsInUse<Adapter> {
    private val references: ConcurrentHashMap<String, WeakReference<Adapter>> = ConcurrentHashMap()

    fun add(placementId: String, adapter: Adapter) {
        references[placementId] = WeakReference(adapter)
    }

    fun remove(placementId: String) {
        references.remove(placementId)
    }

    fun isSameInstance(placementId: String, adapter: Adapter): Boolean = references[placementId]?.get() == adapter

    fun isInUse(placementId: String): Boolean = references[placementId]?.get() != null
}
