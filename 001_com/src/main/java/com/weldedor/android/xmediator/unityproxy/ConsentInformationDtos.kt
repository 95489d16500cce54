package com.weldedor.android.xmediator.unityproxy

import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The consent the SDK holds, as the engine reads it.
 */
internal fun ConsentInformation.toUnityConsentInformationDto(): ConsentInformationDto =
    ConsentInformationDto(hasUserConsent, doNotSell)
