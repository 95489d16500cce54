package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity

/**
 * One fullscreen ad of a placement, as the placement-keyed API drives it.
 */
internal interface FullscreenWrapper<T> {
    val ad: T

    fun isReady(): Boolean

    fun load()

    fun show(activity: Activity)

    fun destroy()
}
