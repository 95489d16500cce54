/*
 * Declares the ad buffer contract. start sets up buffering, and the two getAdBuffered overloads
 * either hand out a buffered ad or load one.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

import java.lang.ref.WeakReference

internal interface AdBufferService {

    /**
     * Returns only the waterfall outcome. The listener gets load-side callbacks, such as the
     * prebidding result.
     */
    suspend fun getAdBuffered(
        placementId: String,
        adType: AdType,
        reference: WeakReference<Activity>,
        properties: CustomProperties,
        listener: LoadListener,
        test: Boolean = false,
        verbose: Boolean = false,
    ): Either<out WaterfallFailure, WaterfallLoaded>

    /**
     * Returns the whole AdBuffer, bids included, for callers that have no listener or activity.
     */
    suspend fun getAdBuffered(placementId: String, adType: AdType): AdBuffer

    /**
     * Not suspending, so any loading it sets up has to run in work it launches itself.
     */
    fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bufferConfiguration: BufferConfiguration
    )

}
