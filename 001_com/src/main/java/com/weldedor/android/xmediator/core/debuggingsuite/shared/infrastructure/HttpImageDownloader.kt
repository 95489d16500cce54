/*
 * Fetches a picture over HTTP for the debugging suite as a single-value Flow, so callers collect
 * the result instead of blocking. The OkHttp client comes from the shared supplier on first use
 * and is reused for every later download.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.OkHttpClientSupplier
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.ImageDownloader
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Request

/**
 * GETs the image on the IO dispatcher and decodes it; a failed request, an error status or data
 * that is no image give null.
 */
internal class HttpImageDownloader(private val dispatchers: CoroutineDispatchers) : ImageDownloader {
    private val client by lazy { OkHttpClientSupplier.okHttpClient() }

    /**
     * The flow is cold: nothing is requested until it is collected, and each collection makes a
     * new request.
     */
    override fun getImage(url: String): Flow<Bitmap?> = flow {
        val bitmap = try {
            // use closes the response after decoding, whatever the outcome; a missing body or
            // bytes BitmapFactory cannot decode also give null.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.byteStream()?.let(BitmapFactory::decodeStream) else null
            }
        } catch (e: Exception) {
            // A malformed URL fails in Request.Builder and a network error in execute; both land
            // here and give null.
            XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't download $url: ${e.message}" }
            null
        }
        // Exactly one value is emitted, either a bitmap or null.
        emit(bitmap)
    }.flowOn(dispatchers.IO)
}
