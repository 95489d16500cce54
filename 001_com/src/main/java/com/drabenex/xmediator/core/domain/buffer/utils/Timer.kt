/*
 * Runs a coroutine countdown that fires a callback once, and can be paused, resumed or cancelled.
 * The countdown, the callback and the running flag are shared state, and the fields are not
 * synchronized. pause keeps the remaining time and callback, so resume restarts from where it
 * stopped. cancel clears both, so a later resume does nothing.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext

internal class Timer(
    private val coroutineContext: CoroutineContext,
    private val delayMillis: Long = 200L
) {

    val remainingTime = AtomicLong(0)

    private var callback: (suspend () -> Unit)? = null
    private var running = true
    private var job: Job? = null

    /**
     * Any earlier countdown is dropped first. If the timer is paused, the time and callback are
     * only stored, and resume starts them later.
     */
    fun schedule(timeMillis: Long, callback: suspend () -> Unit) {
        job?.cancel()
        this.remainingTime.set(timeMillis)
        this.callback = callback

        if (running) {
            // Counts down in steps of delayMillis, then fires the callback once.
            job = CoroutineScope(coroutineContext).launch {
                // The countdown ticks in whole steps, so it can overshoot. For example, 500 ms
                // with 200 ms steps goes 500, 300, 100, -100, and fires after 600 ms.
                while (remainingTime.get() > 0) {
                    delay(delayMillis)
                    remainingTime.addAndGet(-delayMillis)
                }
                callback()
                cancel()
            }
        }
    }

    fun pause() {
        running = false
        job?.cancel()
    }

    fun cancel() {
        callback = null
        remainingTime.set(0)
        if (job?.isActive == true) job?.cancel()
    }

    fun resume() {
        running = true
        // This avoids starting a second countdown while one is still live.
        if (job?.isActive == true) return
        callback?.let { schedule(remainingTime.get(), it) }
    }
}
