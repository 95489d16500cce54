/*
 * Turns a callback-style operation into a suspending call: block runs in a coroutine launched on
 * the given context and gets a SafeContinuation whose resume calls complete the caller. Each
 * resume is checked against isActive, so only the first result counts and calls after cancellation
 * are ignored.
 */
package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@Suppress("TooGenericExceptionCaught")
internal suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T {
    return suspendCancellableCoroutine { continuation ->
        CoroutineScope(context).launch {
            try {
                block(object : SafeContinuation<T> {
                    override fun resume(value: T) {
                        if (continuation.isActive) continuation.resume(value)
                    }

                    override fun resumeWithException(exception: Throwable) {
                        if (continuation.isActive) continuation.resumeWithException(exception)
                    }
                })
            } catch (e: Throwable) {
                // Fail the caller with the block's exception unless it was already resumed
                if (continuation.isActive) {
                    // safeCall absorbs the failure if the continuation is resumed between the
                    // isActive check and this call.
                    safeCall {
                        continuation.resumeWithException(e)
                    }
                }
            }
        }
    }
}
