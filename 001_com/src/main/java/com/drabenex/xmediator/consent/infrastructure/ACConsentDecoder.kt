/*
 * Parses an additional-consent string of the form "version~ids", with ids separated by dots, into
 * a list of vendor id strings. For example, "2~1.35.41" gives version "2" and the list
 * ["1","35","41"], so hasConsent(35) is true and hasConsent(7) is false. With "3~1.2" or null, the
 * list is null and hasConsent returns null.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class ACConsentDecoder : ConsentDecoder {

    private var userConsentedList: List<String>? = null
    private var version: String? = null

    private fun extractAC(parts: List<String>) {
        // Only the second part is read, and any further "~" parts are ignored. "1~" yields [""],
        // so every vendor answers false.
        userConsentedList = parts[1].split(".")
    }

    private fun isSupportedVersion(): Boolean = (version == "1" || version == "2")

    override fun hasConsent(vendorId: Int): Boolean? = userConsentedList?.contains(vendorId.toString())

    override fun setConsent(consent: String?) {
        if (consent != null) {
            val parts = consent.split("~")

            if (parts.isNotEmpty()) {

                version = parts[0]
                // Clearing first stops a previous consent's list from surviving an unsupported or
                // id-less new string.
                userConsentedList = null

                // Otherwise userConsentedList stays cleared.
                if (isSupportedVersion() && parts.size > 1) {
                    extractAC(parts)
                }
            } else {
                XMediatorLogger.error(Category.consent) { "Error decoding AC consent: $consent" }
            }
        } else {
            version = null
            userConsentedList = null
        }
    }
}
