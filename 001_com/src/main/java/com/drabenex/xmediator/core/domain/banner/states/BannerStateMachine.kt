/*
 * Starts a banner's state machine at EmptyState and forwards transitions to it. Only a Load
 * attempted after Destroy triggers the given callback; other rejected actions do nothing.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.StateMachine

internal class BannerStateMachine(notifyLoadErrorAlreadyUsed: () -> Unit) {
    val machine = StateMachine<BannerAction>(EmptyState)

    fun transition(
        action: BannerAction,
        onSuccess: () -> Unit,
    ) {
        machine.transition(action, onSuccess)
    }

    internal val state: StateMachine.BaseState<BannerAction>
        get() = machine.state

    init {
        machine.addInvalidTransitionCallback(DestroyedState, BannerAction.Load, notifyLoadErrorAlreadyUsed)
    }
}
