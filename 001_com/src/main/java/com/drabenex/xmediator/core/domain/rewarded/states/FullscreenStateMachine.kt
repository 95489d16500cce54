/*
 * Wraps a generic StateMachine that starts at IdleState and asks the current state for its
 * successor on each action. Rejected actions are reported through the four callbacks passed to the
 * constructor. The init block registers which callback belongs to each (state, action) pair that
 * has no successor. Callers then use transition, which either replaces the state and runs
 * onSuccess or hands the rejected pair on for reporting.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.domain.StateMachine
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class FullscreenStateMachine(
    notifyLoadErrorAlreadyUsed: () -> Unit,
    notifyShowErrorAlreadyUsed: () -> Unit,
    notifyShowErrorNotRequested: () -> Unit,
    notifyShowErrorLoading: () -> Unit
) {

    private val stateMachine = StateMachine<FullscreenAction>(IdleState)

    init {
        // Load callbacks
        stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        // When the relaxed toggle is on, Load in LoadedState or ShowingState is not paired with
        // the already-used callback here.
        if (!XMediatorToggles.fullscreenRelaxedStateMachineEnabled) {
            stateMachine.addInvalidTransitionCallback(LoadedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
            stateMachine.addInvalidTransitionCallback(ShowingState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        }
        stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Load, notifyLoadErrorAlreadyUsed)

        // Show callbacks
        stateMachine.addInvalidTransitionCallback(NoFillState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(RequestFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DismissedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(ShowFailedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(CancelledState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)
        stateMachine.addInvalidTransitionCallback(DestroyedState, FullscreenAction.Show, notifyShowErrorAlreadyUsed)

        // Show before any Load reports not-requested, and Show during loading reports a loading
        // error, kept apart from the already-used cases above.
        stateMachine.addInvalidTransitionCallback(IdleState, FullscreenAction.Show, notifyShowErrorNotRequested)
        stateMachine.addInvalidTransitionCallback(LoadingState, FullscreenAction.Show, notifyShowErrorLoading)
    }

    fun transition(action: FullscreenAction, onSuccess: () -> Unit) {
        // The next state comes from the current state's own table; for example, IdleState with
        // Load yields LoadingState, so the state is replaced and onSuccess runs.
        val newState = state.transition(action)
        if (newState != null) {
            stateMachine.state = newState
            onSuccess()
        } else {
            // A null successor leaves the state unchanged and passes the current state and action
            // to notifyCallbacks, matching the pairs registered in init.
            stateMachine.notifyCallbacks(state, action)
        }
    }

    internal val state: StateMachine.BaseState<FullscreenAction>
        get() = stateMachine.state
}
