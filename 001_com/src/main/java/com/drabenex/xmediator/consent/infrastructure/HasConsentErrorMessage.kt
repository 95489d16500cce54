/*
 * Builds, only when invoked, an error message for a failed vendor consent lookup that includes the
 * decode exception's message.
 */
package com.drabenex.xmediator.consent.infrastructure

import com.iabtcf.exceptions.TCStringDecodeException

internal class HasConsentErrorMessage(private val e: TCStringDecodeException) : () -> String {

    override fun invoke(): String = "Error getting vendor id consent status ${e.message}"
}
