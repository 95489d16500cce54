/*
 * Tells a banner whether it can be seen: true only while the app is in the foreground and the
 * banner's view is shown, reported once per change.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class BannerLifecycleHandler(private val appVisibilityState: AppVisibilityState = AppVisibilityState()) {

    suspend fun initialize(banner: Banner) {
        // The scope waits for the launched collection, so initialize returns only when both flows
        // end or the caller is cancelled; a null viewable throws here.
        coroutineScope {
            appVisibilityState.appVisibilityFlow
                .combine(banner.viewable!!.beingShownFlow) { appVisibility, viewVisibility ->
                    appVisibility == AppVisibility.Foreground && viewVisibility == ViewVisibility.Shown
                }
                .distinctUntilChanged()
                .onEach { isVisible -> banner.onVisibilityChanged(isVisible) }
                .launchIn(this)
        }
    }
}
