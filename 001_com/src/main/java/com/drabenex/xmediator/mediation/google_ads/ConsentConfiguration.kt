/*
 * Holds three nullable consent flags, with no defaults and no checks.
 */
package com.drabenex.xmediator.mediation.google_ads

internal class ConsentConfiguration(
    val hasUserConsent: Boolean?,
    val doNotSell: Boolean?,
    val reset: Boolean?,
)
