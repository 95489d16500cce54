/*
 * Checks two coroutine helpers: handleRequest, which wraps a block's value in Either.Success and
 * maps the block's exceptions to HttpError, and wrapCallback, which suspends until a callback
 * resumes the continuation it was given.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class HelperMethodsTest {

    @Test
    fun aFailedRequestBecomesAnHttpError() = runBlocking {
        assertEquals(Either.Success("body"), handleRequest { "body" })
        // SocketTimeoutException is a subclass of IOException, yet it maps to SocketTimeout and
        // not to Unexpected.
        assertEquals(Either.Error(HttpError.SocketTimeout), handleRequest<String> { throw SocketTimeoutException("read") })
        // Any other IOException becomes Unexpected carrying the exception's message.
        assertEquals(Either.Error(HttpError.Unexpected("HTTP 503")), handleRequest<String> { throw IOException("HTTP 503") })
        // An exception without a message gives Unexpected with an empty string.
        assertEquals(Either.Error(HttpError.Unexpected("")), handleRequest<String> { throw IOException() })
    }

    @Test
    fun aWrappedCallbackResumesTheCallerOnceOrFailsIt() = runBlocking {
        val value = wrapCallback<Int>(Dispatchers.Default) { continuation ->
            continuation.resume(1)
            // Only the first resume counts; the later resume and the exception neither throw nor
            // change the value the caller gets.
            continuation.resume(2)
            continuation.resumeWithException(IllegalStateException("late"))
        }
        assertEquals(1, value)

        try {
            // An exception thrown by the block itself reaches the caller.
            wrapCallback<Int>(Dispatchers.Default) { throw IllegalStateException("sdk crashed") }
            fail("the block's exception must reach the caller")
        } catch (e: IllegalStateException) {
            assertEquals("sdk crashed", e.message)
        }
    }
}
