package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * What an ad event notification sends; details only for events after a show, and the ad
 * opportunity report with an impression or impression error when the ad's tracker made one.
 */
internal data class NotificationPayload(
    val placementId: String,
    val sessionId: String,
    val appDetails: AppDetails,
    val result: InternalLoadResult,
    val userProperties: UserProperties,
    val adType: AdType,
    val device: Device,
    val details: ShowDetails?,
    val adOpportunityReport: AdOpportunityReport? = null,
)
