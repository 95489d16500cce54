/*
 * Shares one timeout budget across several run calls. Each call gets the timeout minus the time
 * already spent, then adds its own measured duration to elapsed.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.withTimeoutOrNull

class TimeControl(
    private val timeout: Duration,
    private val timeProvider: TimeProvider,
) {
    private var elapsed: Long = 0

    fun elapsedTime() = Duration.fromMilliseconds(elapsed)

    suspend fun <T> run(
        timeoutError: AdapterLoadError = AdapterLoadError.Timeout,
        block: suspend () -> Either<AdapterLoadError, T>,
    ): Either<AdapterLoadError, T> {
        val start = timeProvider.nowInMilliseconds()
        // For example, with a 1000 ms budget and a first run taking 300 ms, the next run gets 700
        // ms. A non-positive remainder makes withTimeoutOrNull return null right away.
        val duration = timeout.minus(Duration.fromMilliseconds(elapsed))
        val result = duration.withTimeOut({ block() }, timeoutError)
        elapsed += timeProvider.nowInMilliseconds() - start
        return result
    }

    private suspend fun <T> Duration.withTimeOut(
        block: suspend () -> Either<AdapterLoadError, T>,
        timeoutError: AdapterLoadError,
    ) = withTimeoutOrNull(inMilliseconds()) { block() }
        ?: error(timeoutError)
}
