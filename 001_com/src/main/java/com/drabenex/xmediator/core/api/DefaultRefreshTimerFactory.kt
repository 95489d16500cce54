/*
 * Creates RefreshTimer instances whose isAdPending input is a Boolean flow derived from
 * visibility. One AppVisibilityState, held by the factory, supplies the app-level flow. Each
 * create call pairs that flow with the caller's own view flow, so timers share app state but not
 * view state.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.RefreshTimer
import com.drabenex.xmediator.core.domain.banner.ViewVisibility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine

internal class DefaultRefreshTimerFactory(
    private val appVisibilityState: AppVisibilityState = AppVisibilityState(),
) : RefreshTimerFactory {

    override fun create(
        coroutineContext: CoroutineContext,
        taskName: String,
        uuid: String,
        viewVisibilityStateFlow: StateFlow<ViewVisibility>,
    ): RefreshTimer {
        // combine emits whenever either flow emits, using the latest value of each, and produces
        // nothing until both have emitted once. The result is true only for Foreground with Shown:
        // Foreground with any other view state gives false.
        val visibilityFlow = appVisibilityState.appVisibilityFlow.combine(
            viewVisibilityStateFlow
        ) { appInForeground, viewIsInForeground ->
            appInForeground == AppVisibility.Foreground &&
                viewIsInForeground == ViewVisibility.Shown
        }
        return RefreshTimer(coroutineContext, taskName, uuid, isAdPending = visibilityFlow)
    }
}
