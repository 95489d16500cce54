/*
 * Picks which service instance starts the buffer, based on a toggle, and forwards both
 * getAdBuffered overloads. Both lazily built properties resolve to the same
 * AdBufferServiceDefault. As a result, ads buffered after start are visible to requests on either
 * overload, whichever branch ran.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles

import java.lang.ref.WeakReference

internal class AdBufferServiceToggleable(
    val dispatchers: CoroutineDispatchers,
    val application: Application
) : AdBufferService {

    /**
     * Lazy, so the implementation is built only when first used. One implementation serves both
     * names, so the buffer that start fills is the one the loads take from.
     */
    private val defaultService: AdBufferServiceDefault by lazy {
        AdBufferServiceDefault(dispatchers, application)
    }

    /**
     * Reading this first also builds defaultService, since it returns that same object.
     */
    private val refactorService: AdBufferServiceDefault by lazy {
        defaultService
    }

    override fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bufferConfiguration: BufferConfiguration,
    ) {
        // The toggle is read on every call. Both branches reach the same instance, whose started
        // flag ignores repeated starts.
        if (XMediatorToggles.isFullscreenRefactorEnabled) {
            refactorService.start(test, verbose, activityWeakReference, bufferConfiguration)
        } else {
            defaultService.start(test, verbose, activityWeakReference, bufferConfiguration)
        }
    }

    override suspend fun getAdBuffered(
        placementId: String,
        adType: AdType,
        reference: WeakReference<Activity>,
        properties: CustomProperties,
        listener: LoadListener,
        test: Boolean,
        verbose: Boolean
    ): Either<out WaterfallFailure, WaterfallLoaded> {
        // Goes through refactorService, which is the default instance, so this variant shares the
        // buffer filled by start.
        return refactorService.getAdBuffered(
            placementId,
            adType,
            reference,
            properties,
            listener,
            test,
            verbose
        )
    }

    /**
     * The overload without a listener uses defaultService directly, which is the same object.
     */
    override suspend fun getAdBuffered(placementId: String, adType: AdType): AdBuffer {
        return defaultService.getAdBuffered(placementId, adType)
    }
}
