package com.drabenex.xmediator.core.domain.consent

/**
 * The consent a bidder is given; every field is null when no consent is known.
 */
data class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val economicArea: EconomicArea?,
) {
    companion object {
        fun from(consent: CMPEnrichedConsent?) = ConsentConfiguration(
            hasUserConsent = consent?.consentInformation?.hasUserConsent,
            doNotSell = consent?.consentInformation?.doNotSell,
            economicArea = consent?.economicArea,
        )
    }
}
