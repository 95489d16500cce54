/*
 * Caches the consent values that a ConsentReader pushes through a listener, and answers getters
 * and per-vendor queries from that cache. The TC and AC strings are also handed to their decoders,
 * which answer hasTcConsent and hasAcConsent. The listener is registered during construction.
 * init() is called separately and starts the reader's watching for later changes. Until the reader
 * reports, the strings are null and gdprApplies is -1.
 */
package com.drabenex.xmediator.consent

import android.content.Context
import com.drabenex.xmediator.consent.domain.ConsentDecoder
import com.drabenex.xmediator.consent.domain.ConsentListener
import com.drabenex.xmediator.consent.domain.ConsentReader
import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.consent.infrastructure.ACConsentDecoder
import com.drabenex.xmediator.consent.infrastructure.DefaultConsentReader
import com.drabenex.xmediator.consent.infrastructure.TCConsentDecoder
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class ConsentResolverInternal(
    context: Context,
    private val consentReader: ConsentReader = DefaultConsentReader(context),
    private val tcConsentDecoder: ConsentDecoder = TCConsentDecoder(),
    private val acConsentDecoder: ConsentDecoder = ACConsentDecoder()
) : ConsentResolver {
    private val tcString: AtomicReference<String?> = AtomicReference(null)
    private val acString: AtomicReference<String?> = AtomicReference(null)
    /**
     * -1 is the "unknown" value, and DefaultConsentReader also sends it when the key is missing or
     * the preferences are cleared.
     */
    private val gdprApplies: AtomicInteger = AtomicInteger(-1)
    private val usPrivacyString: AtomicReference<String?> = AtomicReference(null)
    private val consentListener = object : ConsentListener {
        override fun onUpdatedAcConsent(consent: String?) {
            acString.set(consent)
            // Updating the cached string and the decoder together keeps getAcString and
            // hasAcConsent describing the same consent.
            acConsentDecoder.setConsent(consent)
        }

        override fun onUpdatedGdprApplies(applies: Int) {
            gdprApplies.set(applies)
        }

        override fun onUpdatedTcString(consent: String?) {
            tcString.set(consent)
            tcConsentDecoder.setConsent(consent)
        }

        override fun onUpdatedUsPrivacy(consent: String?) {
            usPrivacyString.set(consent)
        }
    }

    init {
        // With DefaultConsentReader, stored values are read and replayed on a background
        // coroutine, so the getters may still return defaults right after construction.
        consentReader.setConsentListener(consentListener)
    }

    override fun getAcString(): String? = acString.get()

    override fun getGdprApplies(): Int = gdprApplies.get()

    override fun getTcString(): String? = tcString.get()

    override fun getUsPrivacyString(): String? = usPrivacyString.get()

    /**
     * The decoder decides the result; ACConsentDecoder returns null until it has decoded a consent
     * list, and again once the consent is cleared.
     */
    override fun hasAcConsent(vendorId: Int): Boolean? = acConsentDecoder.hasConsent(vendorId)

    override fun hasTcConsent(vendorId: Int): Boolean? = tcConsentDecoder.hasConsent(vendorId)

    override fun init() {
        // Without this call, only the values replayed at registration arrive, and later preference
        // edits are not seen.
        consentReader.init()
    }
}
