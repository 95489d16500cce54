/*
 * Schedules delayed retries on main-dispatcher timers. It pauses them all while the app is in the
 * background and resumes them when it is visible again. Timers stay in a synchronized list from
 * scheduling until they fire.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppVisibility
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.utils.Timer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class RetryService(
    appVisibility: AppVisibilityState,
    dispatchers: CoroutineDispatchers,
    private val timers: MutableList<Timer> = mutableListOf(),
) {

    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    init {
        appVisibility
            .appVisibilityFlow
            .onEach {
                // Any visibility state other than Background resumes the timers.
                if (it == AppVisibility.Background) {
                    pauseAll()
                } else {
                    resumeAll()
                }
            }
            .launchIn(scope)
    }

    suspend fun doOnRetry(delay: Long, block: suspend () -> Unit) {
        val timer = Timer(scope.coroutineContext)
        timer.schedule(delay) {
            // A timer removes itself before running the block, so later pauses no longer reach it.
            synchronized(timers) { timers.remove(timer) }
            block()
        }
        synchronized(timers) { timers.add(timer) }
    }

    private fun resumeAll() {
        // Iterates a snapshot, so timers removing themselves do not change the list being
        // iterated.
        for (timer in synchronized(timers) { timers.toList() }) {
            timer.resume()
        }
    }

    private fun pauseAll() {
        for (timer in synchronized(timers) { timers.toList() }) {
            timer.pause()
        }
    }
}
