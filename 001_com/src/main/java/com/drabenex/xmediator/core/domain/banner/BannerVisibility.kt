package com.drabenex.xmediator.core.domain.banner

/**
 * How much of the banner's ad view is on screen: enough, covered or clipped below what is needed,
 * or not shown at all.
 */
enum class BannerVisibility {
    Visible,
    Obstructed,
    Hidden,
}
