package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.Device

/**
 * What the SDK tells the backend when it starts: the app, the session, the device and the user.
 */
internal data class InitializationRequest(
    val appDetails: AppDetails,
    val sessionId: String,
    val device: Device,
    val userProperties: UserProperties,
)
