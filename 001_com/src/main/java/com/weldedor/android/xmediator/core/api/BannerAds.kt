/*
 * Keeps one banner per placement id and turns each banner's own callbacks into placement-tagged
 * calls on the registered listeners. create must come before load or getView for a placement,
 * since both look the banner up in the map and do nothing, or return null, when it is absent. A
 * banner is made only once the DI graph is initialized and XMediatorAds.currentActivity gives an
 * activity. Otherwise the failure is logged and nothing is stored, so a later create for the same
 * placement can try again.
 */
package com.weldedor.android.xmediator.core.api

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Banners by placement id, on the main thread: one banner a placement, made with the activity the
 * SDK was started with; the app places its view.
 */
class BannerAds internal constructor() {
    /**
     * Copy-on-write, so a listener added while an event is being dispatched does not disturb the
     * forEach in progress, which iterates over a snapshot.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()
    private val banners = mutableMapOf<String, Banner>()

    fun addListener(listener: Listener) {
        listeners += listener
    }

    /** A placement that has its banner keeps it. */
    fun create(placementId: String, size: Banner.Size) {
        if (placementId in banners) return
        if (!DIComponent.isInitialized()) return XMediatorLogger.error(Category.banner) { "Not started to create $placementId" }
        val activity = XMediatorAds.currentActivity()
            ?: return XMediatorLogger.error(Category.banner) { "No activity to create $placementId" }
        banners[placementId] = Banner.create(activity, placementId, size).apply { listener = PlacementListener(placementId) }
    }

    fun getView(placementId: String): View? = banners[placementId]?.view

    fun load(placementId: String) {
        banners[placementId]?.load()
    }

    private inner class PlacementListener(private val placementId: String) : Banner.Listener {
        override fun onClicked() = listeners.forEach { it.onClicked(placementId) }

        override fun onImpression(impressionData: ImpressionData) =
            listeners.forEach { it.onImpression(placementId, impressionData) }

        override fun onLoaded(loadResult: LoadResult) = listeners.forEach { it.onLoaded(placementId, loadResult) }

        /**
         * Load failures reach no listener, because Listener has no failure callback.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = Unit
    }

    /** The banners' events, tagged with the placement. */
    interface Listener {
        fun onClicked(placementId: String)

        fun onImpression(placementId: String, impressionData: ImpressionData)

        fun onLoaded(placementId: String, loadResult: LoadResult)
    }
}
