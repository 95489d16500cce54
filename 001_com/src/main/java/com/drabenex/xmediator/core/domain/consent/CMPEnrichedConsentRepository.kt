/*
 * Supplies enriched CMP consent asynchronously, or null when there is none.
 */
package com.drabenex.xmediator.core.domain.consent

interface CMPEnrichedConsentRepository {
    suspend fun get(): CMPEnrichedConsent?
}
