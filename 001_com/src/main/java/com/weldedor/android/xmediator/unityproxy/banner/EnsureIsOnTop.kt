package com.weldedor.android.xmediator.unityproxy.banner

import android.view.View
import android.view.ViewGroup

/**
 * Brings the view in front of its siblings when one was added after it; a view already on top is
 * left alone, so a layout pass that calls this does not cause another.
 */
fun ensureIsOnTop(view: View) {
    val parent = view.parent as? ViewGroup ?: return
    if (parent.indexOfChild(view) != parent.childCount - 1) {
        view.bringToFront()
    }
}
