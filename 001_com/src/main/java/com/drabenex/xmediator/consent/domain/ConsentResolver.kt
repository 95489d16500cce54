package com.drabenex.xmediator.consent.domain

/**
 * The latest IAB consent values and the per-vendor consent decoded from the TC and AC strings.
 */
internal interface ConsentResolver {
    fun getAcString(): String?

    fun getGdprApplies(): Int

    fun getTcString(): String?

    fun getUsPrivacyString(): String?

    fun hasAcConsent(vendorId: Int): Boolean?

    fun hasTcConsent(vendorId: Int): Boolean?

    fun init()
}
