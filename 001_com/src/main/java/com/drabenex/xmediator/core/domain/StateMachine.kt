/*
 * A generic state machine in which each state chooses its own next state for an action. A null
 * answer rejects the action, leaves the state unchanged, and fires every callback registered for
 * that exact state and action pair.
 */
package com.drabenex.xmediator.core.domain

class StateMachine<Action>(initialState: BaseState<Action>) {
    private val transitionCallbacks = mutableSetOf<(BaseState<Action>, Action) -> Unit>()
    var state = initialState

    fun transition(action: Action, onSuccess: () -> Unit) {
        val nextState = state.transition(action)
        // onSuccess runs only after the state is updated, so it already sees the new state.
        if (nextState != null) {
            state = nextState
            onSuccess()
        } else {
            notifyCallbacks(state, action)
        }
    }

    fun addInvalidTransitionCallback(
        state: BaseState<Action>,
        action: Action,
        invalidTransitionCallback: () -> Unit,
    ) {
        transitionCallbacks.add { currentState, receivedAction ->
            if (state == currentState && action == receivedAction) {
                invalidTransitionCallback()
            }
        }
    }

    internal fun notifyCallbacks(
        state: BaseState<Action>,
        action: Action,
    ) {
        transitionCallbacks.forEach { it(state, action) }
    }

    interface BaseState<Action> {
        fun transition(action: Action): BaseState<Action>? = null
    }
}
