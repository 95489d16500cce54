package com.drabenex.xmediator.core.domain.banner

/**
 * Whether the app is in the foreground (its process lifecycle resumed) or in the background.
 */
enum class AppVisibility {
    Foreground,
    Background,
}
