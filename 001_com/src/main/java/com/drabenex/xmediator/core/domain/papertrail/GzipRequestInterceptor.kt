/*
 * OkHttp interceptor that gzip-compresses outgoing request bodies while they stream. Requests with
 * no body, or with a Content-Encoding header already set, pass through untouched, so a body is
 * never compressed twice. Otherwise the request is rebuilt with Content-Encoding gzip and a body
 * that writes through a GzipSink.
 */
package com.drabenex.xmediator.core.domain.papertrail

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

internal class GzipRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.request().let { originalRequest ->
        originalRequest.body?.let { body ->
            when (originalRequest.header("Content-Encoding")) {
                null -> chain.proceed(originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method, gzip(body))
                    .build())

                else -> chain.proceed(originalRequest)
            }
        } ?: chain.proceed(originalRequest)
    }
    private fun gzip(body: RequestBody): RequestBody = object : RequestBody() {

        override fun contentType() = body.contentType()

        // Compressed size is unknown in advance
        override fun contentLength() = -1L

        override fun writeTo(sink: BufferedSink) {
            GzipSink(sink).buffer().let { buffered ->
                body.writeTo(buffered)
                // Closing flushes the remaining compressed bytes and writes the gzip trailer;
                // without it the body would be incomplete.
                buffered.close()
            }
        }

    }

}
