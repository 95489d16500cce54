package com.drabenex.xmediator.core.domain.banner

/**
 * The part of the ad view that must be on screen: a fraction of its pixels (0.5 is half) or a
 * number of pixels.
 */
sealed class VisibleArea {
    data class Percentage(val value: Double) : VisibleArea()

    data class Points(val value: Long) : VisibleArea()
}
