/*
 * Adds consent fields to partner init parameters. It works on a copy, so the original map and
 * partner are untouched.
 */
package com.drabenex.xmediator.core.domain.consent

import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner

internal fun InitPartner.addConsentInformation(consent: CMPEnrichedConsent) = copy(params = params.putConsent(consent))

/**
 * A key is written only when its value is non-null. Absent consent leaves any existing entry
 * unchanged, and economic area stores its underlying value.
 */
fun Map<String, Any>.putConsent(
    consent: CMPEnrichedConsent,
): Map<String, Any> =
    toMutableMap().apply {
        consent.consentInformation.hasUserConsent?.let { this["com_drabenex_xmediator_has_user_consent"] = it }
        consent.consentInformation.doNotSell?.let { this["com_drabenex_xmediator_do_not_sell"] = it }
        consent.economicArea?.let { this["com_drabenex_xmediator_economic_area"] = it.value }
    }
