package com.drabenex.android.xmediator.device_properties.domain

/**
 * A key outside Key, for a property added to the custom provider under its own name.
 */
class CustomKey(private val key: String) {
    override fun toString() = key
}
