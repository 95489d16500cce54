package com.weldedor.android.xmediator.unityproxy.banner

import android.view.View

/**
 * Hooked to the window's root view: on each layout pass, lifts the banner above views added after
 * it.
 */
internal class BannerOnTopHierarchyLayoutChangeListener(private val view: View) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        ensureIsOnTop(view)
    }
}
