package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.tracking.Device

/**
 * Everything one waterfall request for a placement sends to the backend. bannerSize is null for
 * fullscreen ads.
 */
data class WaterfallRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val adType: AdType,
    val placementId: String,
    val customProperties: CustomProperties,
    val bidResult: BidResult,
    val params: Map<String, Any?>,
    val bannerSize: Banner.Size?,
    val appDetails: AppDetails,
    val device: Device,
    val networks: List<String>,
    val userProperties: UserProperties,
    val appStatus: AppStatus,
    val cmpEnrichedConsent: CMPEnrichedConsent?,
)
