/*
 * Reached after the ad closes; only Destroy leads on, to DestroyedState, and other actions give
 * null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object DismissedState : FullscreenState {

    override fun transition(action: FullscreenAction): DestroyedState? {
        return when (action) {
            FullscreenAction.Destroy -> DestroyedState
            else -> null
        }
    }
}
