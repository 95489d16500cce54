package com.drabenex.xmediator.core.utils

/**
 * A continuation handed to callback code; resuming it more than once does nothing.
 */
interface SafeContinuation<T> {
    fun resume(value: T)

    fun resumeWithException(exception: Throwable)
}
