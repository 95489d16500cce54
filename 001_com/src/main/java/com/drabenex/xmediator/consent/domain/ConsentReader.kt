package com.drabenex.xmediator.consent.domain

/**
 * Reads the IAB consent values the CMP stores and tells a listener.
 */
internal interface ConsentReader {
    fun setConsentListener(consentListener: ConsentListener)

    fun init()
}
