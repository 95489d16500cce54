/*
 * A FrameLayout that publishes through a StateFlow whether it is on screen: Shown only while it is
 * attached to a window and isShown holds, Hidden otherwise. Attaching, detaching, a visibility
 * change of itself or an ancestor, and setting a hierarchy listener each recompute the value. A
 * StateFlow ignores an equal value, so collectors see only changes.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class ViewVisibilityFrameLayout
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
    ) : FrameLayout(context, attrs, defStyle) {
        private var attached = false

        // Starts as Hidden, because attached is still false when this initializer runs.
        private val visibility = MutableStateFlow(viewVisibility)

        val viewVisibilityStateFlow: StateFlow<ViewVisibility> = visibility.asStateFlow()

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            attached = true
            updateVisibility()
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            attached = false
            updateVisibility()
        }

        override fun onVisibilityChanged(
            changedView: View,
            visibility: Int,
        ) {
            super.onVisibilityChanged(changedView, visibility)
            updateVisibility()
        }

        override fun setOnHierarchyChangeListener(listener: ViewGroup.OnHierarchyChangeListener?) {
            super.setOnHierarchyChangeListener(listener)
            updateVisibility()
        }

        private fun updateVisibility() {
            visibility.value = viewVisibility
        }

        // Computed fresh on each read, so it reflects the view at the moment of the callback.
        private val viewVisibility
            get() = if (attached && isShown) ViewVisibility.Shown else ViewVisibility.Hidden
    }
