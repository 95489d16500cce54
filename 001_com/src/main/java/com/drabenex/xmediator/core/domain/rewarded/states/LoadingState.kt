/*
 * Waits for a load outcome: RequestFailed, NoFill and Fill each map to their result state, Destroy
 * cancels, and other actions such as Show give null.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

internal object LoadingState : FullscreenState {

    override fun transition(action: FullscreenAction): FullscreenState? {
        return when (action) {
            FullscreenAction.RequestFailed -> RequestFailedState
            FullscreenAction.NoFill -> NoFillState
            FullscreenAction.Fill -> LoadedState
            FullscreenAction.Destroy -> CancelledState
            else -> null
        }
    }
}
