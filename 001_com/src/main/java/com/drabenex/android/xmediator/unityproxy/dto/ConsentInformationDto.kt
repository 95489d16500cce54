package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The user's consent as the engine gives it; null means the game has not said.
 */
class ConsentInformationDto(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
) {
    internal fun toConsentInformation(): ConsentInformation = ConsentInformation(hasUserConsent, doNotSell)
}
