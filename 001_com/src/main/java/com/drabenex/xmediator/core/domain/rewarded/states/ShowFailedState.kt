package com.drabenex.xmediator.core.domain.rewarded.states

internal object ShowFailedState : FullscreenState {

    /**
     * The ad failed to show: the ad is used up, so only Destroy leads on.
     */
    override fun transition(action: FullscreenAction): FullscreenState? =
        when (action) {
            FullscreenAction.Destroy -> DestroyedState
            else -> null
        }
}
