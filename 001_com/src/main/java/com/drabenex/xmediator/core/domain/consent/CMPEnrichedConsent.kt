package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.api.entities.ConsentInformation

/**
 * The consent the app gave, completed with what the app's CMP stored: the economic area whose
 * rules apply and, when the app did not say, the US privacy opt-out.
 */
data class CMPEnrichedConsent(
    val consentInformation: ConsentInformation,
    val economicArea: EconomicArea? = null,
)

/**
 * Where the user is for privacy rules: GDPR applies (EEA), a US privacy string is stored (US), or
 * the CMP said GDPR does not apply (OTHER).
 */
enum class EconomicArea(val value: String) {
    EEA("eea"),
    US("us"),
    OTHER("other"),
}
