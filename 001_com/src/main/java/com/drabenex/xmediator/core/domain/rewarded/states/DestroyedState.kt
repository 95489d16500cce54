package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Destroyed after its ad was used or failed: accepts no action.
 */
internal object DestroyedState : FullscreenState
