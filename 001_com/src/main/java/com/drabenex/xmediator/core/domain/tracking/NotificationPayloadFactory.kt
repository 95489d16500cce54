/*
 * Builds the payload sent with each tracking event. It joins the per-placement values fixed at
 * construction with values read fresh on every call: the current session id, all user properties
 * and the device info.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.ShowDetails
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class NotificationPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val sessionParamsRepository: SessionParamsRepository,
    private val deviceProvider: DeviceProvider,
) {

    /**
     * Suspends while the session id is fetched, so it must run in a coroutine. details stays null
     * when the caller passes no show details.
     */
    suspend fun build(result: InternalLoadResult, details: ShowDetails? = null): NotificationPayload =
        NotificationPayload(
            placementId = placementId,
            sessionId = sessionParamsRepository.getSessionId(),
            appDetails = appDetails,
            result = result,
            userProperties = userPropertiesService.allProperties,
            adType = adType,
            device = deviceProvider.get(),
            details = details,
        )
}
