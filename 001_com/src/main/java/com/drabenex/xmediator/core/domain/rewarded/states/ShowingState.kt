/*
 * The ad is on screen: Dismissed or FailedToShow picks the end state, Destroy cancels, and any
 * other action, such as Load, returns null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object ShowingState : FullscreenState {

    override fun transition(action: FullscreenAction): FullscreenState? {
        return when (action) {
            FullscreenAction.Dismissed -> DismissedState
            FullscreenAction.FailedToShow -> ShowFailedState
            FullscreenAction.Destroy -> CancelledState
            else -> null
        }
    }
}
