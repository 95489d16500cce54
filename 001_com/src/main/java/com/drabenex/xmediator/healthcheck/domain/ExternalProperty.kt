/*
 * Holds a key and an optional value, paired as one property.
 */
package com.drabenex.xmediator.healthcheck.domain

internal data class ExternalProperty(
    val key: String,
    val value: String?
)
