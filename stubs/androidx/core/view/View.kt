/*
 * Stand-in for androidx.core's View extensions (core-ktx, an AAR, not on Maven Central), with
 * only the members the project calls.
 */
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

/** Whether the view is VISIBLE; setting false makes it GONE. */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
