/*
 * Builds the fullscreen bid fetcher for a buffer placement by passing its ID, ad type,
 * application, weak activity reference and UUID to the DI component's factory.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBids
import java.lang.ref.WeakReference

internal object BidFactory {

    internal fun createBidsDefault(
        placement: Placement,
        uuid: String,
        application: Application,
        weakReference: WeakReference<Activity>
    ): GetBids = DIComponent.createFullscreenBids(
        placement.placementId,
        placement.adType,
        application,
        weakReference,
        uuid
    )
}
