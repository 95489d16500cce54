package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.graphics.Bitmap
import kotlinx.coroutines.flow.Flow

/**
 * Fetches the image at a URL: null when it can't be had.
 */
internal interface ImageDownloader {
    fun getImage(url: String): Flow<Bitmap?>
}
