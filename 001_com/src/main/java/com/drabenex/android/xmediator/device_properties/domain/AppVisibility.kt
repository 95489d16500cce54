/*
 * Two states for where the app runs: foreground or background.
 */
package com.drabenex.android.xmediator.device_properties.domain

enum class AppVisibility {
    FOREGROUND,
    BACKGROUND
}
