package com.drabenex.xmediator.core.domain.rewarded.states

/**
 * Destroyed before its ad was used (idle, loading, loaded or showing): accepts no action.
 */
internal object CancelledState : FullscreenState
