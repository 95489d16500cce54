/*
 * Shared helpers: cast and enum lookup shortcuts, accessors on load results, and wrappers that
 * turn failing work into fallback values. handleRequest runs a suspending network call and maps
 * its outcome into an Either, logging failures under the API-REQUEST category.
 * measureTimeAndReturn times a block through an injected TimeProvider, and both safeCall overloads
 * swallow any Throwable after logging it.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.net.SocketTimeoutException
import java.util.UUID

private val logCategory = Category("API-REQUEST")

internal inline infix fun <reified T> Any.asTypeOrDefault(other: T): T = if (this is T) this else other

internal inline fun <reified T> Any.asTypeOrNull(): T? = this as? T

/**
 * Scans constants in declaration order and returns the first whose extracted value equals value,
 * or null; e.g. with a code extractor, asking for 3 returns the first constant whose code is 3.
 */
internal inline infix fun <reified T : Enum<T>, V> ((T) -> V).find(value: V): T? {
    return enumValues<T>().firstOrNull { this(it) == value }
}

val Category.Companion.apiRequest
    get() = logCategory

internal val InternalLoadResult.impressionTimeout
    get() = adConfiguration.impressionTimeout ?: 50L

/**
 * Name of the first successful instance; null when no instance succeeded.
 */
internal val InternalLoadResult.networkName
    get() =
        instances
            .filterIsInstance<InternalInstanceResult.Success>()
            .firstOrNull()
            ?.information?.name

internal suspend fun <T : Any> handleRequest(retrofitRequest: suspend () -> T): Either<HttpError, T> {
    return runCatching {
        retrofitRequest.invoke()
    }.fold(
        onSuccess = { response: T ->
            response.success
        },
        onFailure = { throwable: Throwable ->
            XMediatorLogger.error(Category.apiRequest) { "Error: ${throwable.message}" }
            XMediatorLogger.debug(Category.apiRequest) { "Stacktrace: ${throwable.stackTrace.joinToString("\n")}" }

            when (throwable) {
                is SocketTimeoutException -> {
                    // Timeouts get their own error; anything else becomes Unexpected with the
                    // message, or an empty string when it has none.
                    HttpError.SocketTimeout.error
                }

                else -> {
                    HttpError.Unexpected(throwable.message.orEmpty()).error
                }
            }
        }
    )
}

internal fun <T : Any> measureTimeAndReturn(
    timeProvider: TimeProvider,
    block: () -> T
): Pair<Duration, T> {
    val timeSinceEpoch = timeProvider.nowInMilliseconds()

    val result = block.invoke()

    val finalTime = timeProvider.nowInMilliseconds()
    // E.g. readings of 1000 and 1250 give a 250 ms duration.
    val durationTime = Duration.fromMilliseconds(finalTime - timeSinceEpoch)

    return durationTime to result
}

@Suppress("TooGenericExceptionCaught")
internal fun <T> safeCall(
    initial: T,
    func: () -> T
): T {
    return try {
        func.invoke()
    } catch (e: Throwable) {
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        // Any failure returns the caller's initial value instead of propagating.
        initial
    }
}

@Suppress("TooGenericExceptionCaught")
internal inline fun <T> safeCall(
    error: (Throwable) -> Unit = {},
    func: () -> T
): Any? {
    // Returns the block's value, or Unit on failure, hence Any?; the error callback sees the
    // exception before it is logged.
    return try {
        func.invoke()
    } catch (e: Throwable) {
        error.invoke(e)
        XMediatorLogger.warning { "(HelperMethods) safeCall: ${e.message}" }
        XMediatorLogger.debug { "(HelperMethods) safeCall: ${e.stackTraceToString()}" }
        Unit
    }
}

/**
 * Keeps only the last dash-separated group of the UUID's string form.
 */
internal fun UUID.short(): String = this.toString().split("-").last()
