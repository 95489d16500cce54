/*
 * Lifecycle states as plain values: RESUMED, PAUSED, CREATED and UNKNOWN.
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class LifecycleStatus {
    RESUMED,
    PAUSED,
    CREATED,
    UNKNOWN
}
