package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * The app's consent (read on each call), enriched from the CMP's values while the consent resolver
 * toggle is on. Null while the consent information toggle is off.
 */
internal class CMPEnrichedConsentRepositoryDefault(
    private val consentInformation: () -> ConsentInformation,
    private val consentResolver: ConsentResolver,
) : CMPEnrichedConsentRepository {

    override suspend fun get(): CMPEnrichedConsent? {
        if (!XMediatorToggles.isConsentInformationEnabled) return null
        val information = consentInformation()
        if (!XMediatorToggles.isConsentResolverEnabled) return CMPEnrichedConsent(information)
        val usPrivacy = consentResolver.getUsPrivacyString()
        val gdprApplies = consentResolver.getGdprApplies()
        return CMPEnrichedConsent(
            consentInformation = information.copy(doNotSell = information.doNotSell ?: usPrivacy.optOut()),
            economicArea = when {
                gdprApplies == 1 -> EconomicArea.EEA
                usPrivacy != null -> EconomicArea.US
                gdprApplies == 0 -> EconomicArea.OTHER
                else -> null
            },
        )
    }

    /**
     * The third character of a US privacy string ("1YYN") is the sale opt-out: Y, N or - (unknown).
     */
    private fun String?.optOut(): Boolean? = when (this?.getOrNull(2)) {
        'Y' -> true
        'N' -> false
        else -> null
    }
}
