package com.drabenex.xmediator.consent.domain

/**
 * Told each IAB consent value the reader finds or sees change (null or -1: absent or cleared).
 */
internal interface ConsentListener {
    fun onUpdatedAcConsent(consent: String?)

    fun onUpdatedGdprApplies(applies: Int)

    fun onUpdatedTcString(consent: String?)

    fun onUpdatedUsPrivacy(consent: String?)
}
