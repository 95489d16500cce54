package com.drabenex.xmediator.core.api.entities

/**
 * A null field means the app has not said.
 */
public data class ConsentInformation @JvmOverloads constructor(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
)
