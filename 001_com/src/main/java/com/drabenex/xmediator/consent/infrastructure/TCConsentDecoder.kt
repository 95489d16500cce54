/*
 * Keeps the last decoded TCString: setConsent replaces it and hasConsent reads it. A null or
 * undecodable string leaves hasConsent returning null until a valid one arrives.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.iabtcf.decoder.TCString
import com.iabtcf.exceptions.TCStringDecodeException

/**
 * Decodes an IAB TCF string; a vendor has consent when its id is in the string's vendor consents.
 */
internal class TCConsentDecoder : ConsentDecoder {

    private var tcString: TCString? = null

    /**
     * Reading vendorConsent can throw TCStringDecodeException. That is logged and answered as null
     * (unknown), not false.
     */
    override fun hasConsent(vendorId: Int): Boolean? = try {
        tcString?.vendorConsent?.contains(vendorId)
    } catch (e: TCStringDecodeException) {
        XMediatorLogger.error(Category.consent, HasConsentErrorMessage(e))
        null
    }

    override fun setConsent(consent: String?) {
        tcString = consent?.let {
            // Any Throwable from decode is logged with the string and leaves tcString null. An
            // earlier valid value is not kept.
            try {
                TCString.decode(it)
            } catch (e: Throwable) {
                XMediatorLogger.error(Category.consent, SetConsentErrorMessage(e, it))
                null
            }
        }
    }
}
