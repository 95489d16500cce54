/*
 * Sealed, so every banner state is declared in this package and module.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

sealed interface BannerState : StateMachine.BaseState<BannerAction>
