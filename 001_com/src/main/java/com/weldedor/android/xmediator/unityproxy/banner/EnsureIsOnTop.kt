package com.weldedor.android.xmediator.unityproxy.banner

import android.view.View
import android.view.ViewGroup
import java.util.Collections
import java.util.WeakHashMap

private val keptOnTop = Collections.newSetFromMap(WeakHashMap<View, Boolean>())

/**
 * Brings the view in front of its siblings when one that is not itself kept on top was added after
 * it; views kept on top leave each other alone, so a layout pass that calls this does not cause
 * another.
 */
fun ensureIsOnTop(view: View) {
    keptOnTop += view
    val parent = view.parent as? ViewGroup ?: return
    if ((parent.indexOfChild(view) + 1 until parent.childCount).any { parent.getChildAt(it) !in keptOnTop }) {
        view.bringToFront()
    }
}
