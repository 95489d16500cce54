package com.drabenex.xmediator.core.domain.banner

/**
 * Whether a view is attached and shown (it and every ancestor visible), or not.
 */
enum class ViewVisibility {
    Shown,
    Hidden,
}
