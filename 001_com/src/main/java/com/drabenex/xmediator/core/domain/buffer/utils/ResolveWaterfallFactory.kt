/*
 * Builds a waterfall resolver for a placement through DIComponent, passing the placement's id and
 * ad type, the uuid, the test and verbose flags and a weak activity reference. It also picks the
 * load notifier: the caller's when given, else a new notifier service for the same placement and
 * uuid. The result may be null.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.tracking.NotifierService
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface
import java.lang.ref.WeakReference

internal object ResolveWaterfallFactory {

    internal fun createResolveWaterfall(
        placement: Placement,
        uuid: String,
        weakReference: WeakReference<Activity?>,
        loadResultNotifier: LoadResultNotifier?,
        test: Boolean,
        verbose: Boolean,
    ): ResolveWaterfallInterface? {
        // When no notifier is passed, a NotifierService is created; it may itself be null, and the
        // resolver then gets no notifier.
        val notifier = loadResultNotifier ?: createNotifierService(placement, uuid)
        return DIComponent.createResolveWaterfall(
            placement.placementId,
            placement.adType,
            uuid,
            test,
            verbose,
            weakReference,
            loadResultNotifier = notifier
        )
    }

    private fun createNotifierService(placement: Placement, uuid: String): NotifierService? {
        return DIComponent.createNotifierService(placement.placementId, placement.adType, uuid)
    }

}
