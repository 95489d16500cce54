/*
 * The ad is ready: Show moves to ShowingState, Destroy to CancelledState, and other actions give
 * null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object LoadedState : FullscreenState {

    override fun transition(action: FullscreenAction): FullscreenState? {
        return when (action) {
            FullscreenAction.Show -> ShowingState
            FullscreenAction.Destroy -> CancelledState
            else -> null
        }
    }
}
