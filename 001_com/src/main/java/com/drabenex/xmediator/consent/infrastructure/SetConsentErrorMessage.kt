/*
 * Builds, only when invoked, an error message for a failed TCF consent decode that includes the
 * raw consent string.
 */
package com.drabenex.xmediator.consent.infrastructure

internal class SetConsentErrorMessage(private val e: Throwable, private val consent: String) : () -> String {

    override fun invoke(): String = "Error decoding TCF consent with error ${e.message} and consent $consent"
}
