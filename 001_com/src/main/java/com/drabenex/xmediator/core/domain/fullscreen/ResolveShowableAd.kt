/*
 * Fetches a buffered fullscreen ad for a fixed placement, ad type and activity, and wraps a
 * successful waterfall result in a ShowableAd that can later be shown. A failure is passed on
 * unchanged as the same WaterfallFailure.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.buffer.AdBufferService
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import java.lang.ref.WeakReference

internal class ResolveShowableAd(
    private val placementId: String,
    private val adType: AdType,
    private val activityWeakReference: WeakReference<Activity>,
    private val test: Boolean,
    private val verbose: Boolean,
    private val adBufferService: AdBufferService,
) {
    /**
     * Only the properties and the load listener change from call to call; the test and verbose
     * flags are fixed when the object is built. The call suspends until the buffer service
     * returns.
     */
    internal suspend operator fun invoke(properties: CustomProperties, listener: LoadListener): Either<WaterfallFailure, ShowableAd> {
        return when (
            val result = adBufferService.getAdBuffered(
                placementId,
                adType,
                activityWeakReference,
                properties,
                listener,
                test,
                verbose,
            )
        ) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(ShowableAd(waterfallLoaded = result.value))
        }
    }
}
