package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow

/**
 * Makes a banner's refresh timers, counting only while the banner's view is shown.
 */
internal interface RefreshTimerFactory {
    fun create(
        coroutineContext: CoroutineContext,
        name: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): RefreshTimer
}
