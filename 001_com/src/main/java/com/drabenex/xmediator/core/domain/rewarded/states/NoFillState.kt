package com.drabenex.xmediator.core.domain.rewarded.states

internal object NoFillState : FullscreenState {

    /**
     * The waterfall found no fill: the ad is used up, so only Destroy leads on.
     */
    override fun transition(action: FullscreenAction): FullscreenState? =
        when (action) {
            FullscreenAction.Destroy -> DestroyedState
            else -> null
        }
}
