package com.drabenex.android.xmediator.device_properties.domain

/**
 * How much a provider reports. Providers compare levels by declaration order; UNSET leaves the
 * choice to the provider's own level.
 */
enum class InfoLevel {
    UNSET,
    LOW,
    MEDIUM,
    HIGH
}
