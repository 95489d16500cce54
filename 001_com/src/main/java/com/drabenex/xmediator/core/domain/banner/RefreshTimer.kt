package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * A period that counts down only while an ad is pending on screen (isAdPending is true) and the
 * timer is not paused. When it ends, or is forced to end, every subscriber is called once; one that
 * subscribes after the end is called at once.
 */
internal class RefreshTimer(
    coroutineContext: CoroutineContext,
    private val taskName: String,
    private val uuid: String,
    private val isAdPending: Flow<Boolean>,
) {
    private val scope = CoroutineScope(coroutineContext)
    private val adPending = MutableStateFlow(false)
    private val paused = MutableStateFlow(false)
    private val subscribers = mutableListOf<() -> Unit>()
    private var remaining = 0L
    private var completed = false
    private var pendingJob: Job? = null
    private var job: Job? = null

    fun subscribe(callback: () -> Unit) {
        if (completed) callback() else subscribers.add(callback)
    }

    fun schedule(timeMillis: Long) {
        log { "schedule $timeMillis ms" }
        job?.cancel()
        completed = false
        remaining = timeMillis
        if (pendingJob == null) pendingJob = scope.launch { isAdPending.collect { adPending.value = it } }
        job = scope.launch {
            val counting = combine(adPending, paused) { pending, paused -> pending && !paused }
            while (remaining > 0) {
                counting.first { it }
                val step = min(remaining, STEP_MILLIS)
                delay(step)
                if (adPending.value && !paused.value) remaining -= step
            }
            complete()
        }
    }

    /**
     * Ends the running period now; does nothing when no period runs.
     */
    fun forceCompletion() {
        if (job?.isActive != true) return
        log { "forceCompletion" }
        job?.cancel()
        complete()
    }

    fun pause() {
        log { "pause" }
        paused.value = true
    }

    fun resume() {
        log { "resume" }
        paused.value = false
    }

    fun cancel() {
        log { "cancel" }
        job?.cancel()
        pendingJob?.cancel()
        pendingJob = null
        subscribers.clear()
    }

    private fun complete() {
        log { "completed" }
        completed = true
        subscribers.toList().also { subscribers.clear() }.forEach { it() }
    }

    private fun log(message: () -> String) =
        XMediatorLogger.debug(Category.banner) { "($uuid) $taskName: ${message()}" }

    private companion object {
        const val STEP_MILLIS = 100L
    }
}
