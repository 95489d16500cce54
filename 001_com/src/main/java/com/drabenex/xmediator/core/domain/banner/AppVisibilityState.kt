/*
 * Turns the app process lifecycle into a flow of Foreground and Background values. Each collector
 * gets its own observer, receives the current state first and then each resume or pause, and its
 * observer is removed when collection stops.
 */
package com.drabenex.xmediator.core.domain.banner

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal open class AppVisibilityState(
    processLifecycle: LifecycleOwner = ProcessLifecycleOwner.get()
) {

    /**
     * When the process is already resumed, addObserver replays ON_RESUME at once and the seed
     * below repeats it; distinctUntilChanged at the end drops such repeats.
     */
    val appVisibilityFlow: Flow<AppVisibility> = callbackFlow {
        val observer = object : LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                trySendBlocking(AppVisibility.Foreground)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                trySendBlocking(AppVisibility.Background)
            }
        }

        processLifecycle.lifecycle.addObserver(observer)
        // Seeds the flow with the present state so that a collector has a value before the next
        // resume or pause.
        trySendBlocking(getAppVisibility(processLifecycle))

        awaitClose { processLifecycle.lifecycle.removeObserver(observer) }
    }.distinctUntilChanged()

    private fun getAppVisibility(processLifecycle: LifecycleOwner): AppVisibility {
        return if (processLifecycle.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            AppVisibility.Foreground
        } else {
            AppVisibility.Background
        }
    }
}
