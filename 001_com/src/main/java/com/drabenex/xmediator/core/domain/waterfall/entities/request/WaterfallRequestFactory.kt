/*
 * Builds a WaterfallRequest from three kinds of input: per-placement settings fixed at
 * construction, per-call bid result, custom properties and params, and live values from the
 * session, device, stats, user property, app status and consent sources. The live sources are read
 * on each build, so two requests from one factory can differ.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService

/**
 * bannerSize defaults to null, so callers for other ad types can leave it out; it is passed to the
 * request unchanged.
 */
internal class WaterfallRequestFactory(
    private val placementId: String,
    private val adType: AdType,
    private val test: Boolean,
    private val verbose: Boolean,
    private val sessionParamsRepository: SessionParamsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val statsRepository: StatsRepository,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val bannerSize: Banner.Size? = null,
    private val consentRepository: CMPEnrichedConsentRepository
) {

    /**
     * Kotlin evaluates the named arguments in the order written, so the session id is read before
     * the device lookup suspends, and app status and consent are read after it.
     */
    suspend fun build(
        bidResult: BidResult,
        customProperties: CustomProperties,
        params: Map<String, Any?>
    ) = WaterfallRequest(
        sessionId = sessionParamsRepository.getSessionId(),
        test = test,
        verbose = verbose,
        adType = adType,
        placementId = placementId,
        customProperties = customProperties,
        bidResult = bidResult,
        params = params,
        bannerSize = bannerSize,
        appDetails = appDetails,
        device = deviceProvider.get(),
        networks = statsRepository.networks,
        userProperties = userPropertiesService.allProperties,
        appStatus = appStatusProvider.get(),
        cmpEnrichedConsent = consentRepository.get(),
    )
}
