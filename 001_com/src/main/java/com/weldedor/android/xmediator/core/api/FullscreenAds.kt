package com.weldedor.android.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * One ad type's ads by placement, on the main thread. The first load of a placement makes its ad;
 * from then on the placement is kept loaded: a shown or failed ad gives way to a new one.
 */
abstract class FullscreenAds<L : FullscreenAds.Listener> internal constructor(
    private val category: Category,
    private val create: (Activity, String, AutoLoadingFullscreenListener, FullscreenEventNotifier<L>) -> FullscreenWrapper<*>,
) {
    internal val eventNotifier = FullscreenEventNotifier<L>()
    private val scope = CoroutineScope(SupervisorJob() + DIComponent.coroutineDispatchers.main)
    private val autoLoaders = mutableMapOf<String, AutoLoadingFullscreenListener>()
    private val ads = linkedMapOf<String, FullscreenWrapper<*>>()

    fun addListener(listener: L) {
        eventNotifier.listeners += listener
    }

    /** Whether any placement has an ad ready. */
    fun isReady(): Boolean = ads.values.any { it.isReady() }

    fun isReady(placementId: String): Boolean = ads[placementId]?.isReady() == true

    /** Starts the placement; one that is already kept loaded is left as it is. */
    fun load(placementId: String) {
        if (placementId in autoLoaders) return
        val autoLoader = AutoLoadingFullscreenListener(scope) { loadNew(placementId) }
        autoLoaders[placementId] = autoLoader
        loadNew(placementId)
    }

    private fun loadNew(placementId: String) {
        scope.launch {
            ads.remove(placementId)?.destroy()
            // Before the start has finished the ad cannot be made: the placement waits its back-off.
            if (!DIComponent.isInitialized()) return@launch autoLoaders.getValue(placementId).onFailedToLoad()
            val activity = XMediatorAds.activity() ?: run {
                XMediatorLogger.error(category) { "No activity to load $placementId" }
                return@launch autoLoaders.getValue(placementId).onFailedToLoad()
            }
            ads[placementId] = create(activity, placementId, autoLoaders.getValue(placementId), eventNotifier)
                .apply { load() }
        }
    }

    /** Shows the first placement's ad that is ready, if any. */
    fun show(activity: Activity) {
        ads.values.firstOrNull { it.isReady() }?.show(activity)
            ?: XMediatorLogger.warning(category) { "No ad ready to show" }
    }

    fun show(placementId: String, activity: Activity) {
        ads[placementId]?.show(activity) ?: eventNotifier.onFailedToShow(placementId, ShowError.NotRequested)
    }

    /** An ad type's events, tagged with the placement. */
    interface Listener {
        fun onClicked(placementId: String)

        fun onDismissed(placementId: String)

        fun onFailedToShow(placementId: String, showError: ShowError)

        fun onImpression(placementId: String, impressionData: ImpressionData)

        fun onLoaded(placementId: String, loadResult: LoadResult)

        fun onShowed(placementId: String)
    }
}
