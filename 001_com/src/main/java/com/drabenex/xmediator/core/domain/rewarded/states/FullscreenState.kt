/*
 * Sealed marker type for the fullscreen ad lifecycle states, driven by FullscreenAction.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine

internal sealed interface FullscreenState : StateMachine.BaseState<FullscreenAction>
