package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.coroutines.CoroutineContext
import com.drabenex.xmediator.core.domain.buffer.utils.Timer as CountdownTimer

/**
 * A banner's named one-shot timer (autorefresh, retry): counts down while not paused, then calls
 * back once. name and uuid tell its log lines apart.
 */
internal class Timer(
    coroutineContext: CoroutineContext,
    private val name: String,
    private val uuid: String,
) {
    private val timer = CountdownTimer(coroutineContext)

    fun schedule(timeMillis: Long, callback: () -> Unit) {
        log { "schedule in $timeMillis ms" }
        timer.schedule(timeMillis) {
            log { "fired" }
            callback()
        }
    }

    fun pause() {
        log { "pause" }
        timer.pause()
    }

    fun resume() {
        log { "resume" }
        timer.resume()
    }

    fun cancel() {
        log { "cancel" }
        timer.cancel()
    }

    private fun log(message: () -> String) =
        XMediatorLogger.debug(Category.banner) { "($uuid) $name: ${message()}" }
}
