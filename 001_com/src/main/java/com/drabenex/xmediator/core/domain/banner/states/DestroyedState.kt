package com.drabenex.xmediator.core.domain.banner.states

/**
 * The end: a destroyed banner accepts no action.
 */
internal object DestroyedState : BannerState
