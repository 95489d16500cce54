package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.entities.LoadResult
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps a placement loaded: once its ad is closed or fails to show, a new one is loaded; after a
 * failed load, again after a wait that doubles with each failure in a row (10 s up to 5 min). One
 * lives as long as its placement, across the ads that take turns in it.
 */
internal class AutoLoadingFullscreenListener(
    private val scope: CoroutineScope,
    private val loadNew: () -> Unit,
) {
    private var nextRetryDelay = RETRY_INITIAL_DELAY_MILLIS

    fun onLoaded(loadResult: LoadResult) {
        nextRetryDelay = RETRY_INITIAL_DELAY_MILLIS
    }

    fun onDismissed() = loadNewAfter(0)

    fun onFailedToShow() = loadNewAfter(0)

    fun onFailedToLoad() {
        loadNewAfter(nextRetryDelay)
        nextRetryDelay = min(nextRetryDelay * 2, RETRY_MAX_DELAY_MILLIS)
    }

    /** Never inside the ad's own callback: the old ad is destroyed when the new one is made. */
    private fun loadNewAfter(millis: Long) {
        scope.launch {
            delay(millis)
            loadNew()
        }
    }

    private companion object {
        const val RETRY_INITIAL_DELAY_MILLIS = 10_000L
        const val RETRY_MAX_DELAY_MILLIS = 300_000L
    }
}
