package com.drabenex.xmediator.consent.domain

/**
 * Decodes one consent string and answers per-vendor consent from it (null: nothing decoded).
 */
internal interface ConsentDecoder {
    fun hasConsent(vendorId: Int): Boolean?

    fun setConsent(consent: String?)
}
