/*
 * A frame layout that holds a banner, publishes through a state flow whether it is attached and
 * shown, and measures on request how much of the ad inside it is on screen and not covered.
 * Attach, detach, visibility and listener changes each push the current state. visibilityFor
 * checks that state, then compares the ad's on-screen rectangle with a required area and looks for
 * later-drawn views covering it.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToLong

internal class BannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), Viewable {

    private var attached: Boolean = false

    /**
     * Built while attached is still false, so the first value is Hidden.
     */
    private val mutableStateFlow = MutableStateFlow(viewVisibility)

    override val beingShownFlow: StateFlow<ViewVisibility> = mutableStateFlow.asStateFlow()

    private val clipRect = Rect()
    private val childRect = Rect()
    private val intersectionRect = Rect()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        emitVisibility()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
        emitVisibility()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        emitVisibility()
    }

    override fun setOnHierarchyChangeListener(listener: OnHierarchyChangeListener?) {
        super.setOnHierarchyChangeListener(listener)
        emitVisibility()
    }

    /**
     * Computed on each read; isShown also needs every ancestor to be visible.
     */
    private val viewVisibility: ViewVisibility
        get() = if (attached && isShown) ViewVisibility.Shown else ViewVisibility.Hidden

    private fun emitVisibility() {
        mutableStateFlow.tryEmit(viewVisibility)
    }

    /**
     * The ad view is taken two levels down; if either level is missing or not a ViewGroup, it is
     * null and the result is Hidden.
     */
    override fun visibilityFor(area: VisibleArea): BannerVisibility {
        return if (viewVisibility == ViewVisibility.Hidden) {
            BannerVisibility.Hidden
        } else {
            // The ad view sits inside the banner frame layout, the first child of this view
            calculateVisibility((getChildAt(0) as? ViewGroup)?.getChildAt(0), area)
        }
    }

    private fun calculateVisibility(view: View?, requiredVisibility: VisibleArea): BannerVisibility {
        return if (view != null && view.visibility == View.VISIBLE && view.parent != null) {
            if (XMediatorToggles.viewabilityObstructionDisabled) return BannerVisibility.Visible

            // False means no part of the ad is on screen; otherwise clipRect holds its visible
            // part in window coordinates, which isOverlapped reuses.
            if (!view.getGlobalVisibleRect(clipRect)) {
                BannerVisibility.Obstructed
            } else {
                // For example, a Percentage value of 0.5 on a 320 by 50 pixel view gives 8000
                // required pixels; Points are used as given.
                val requiredArea = when (requiredVisibility) {
                    is VisibleArea.Percentage -> (view.getArea() * requiredVisibility.value).roundToLong()
                    is VisibleArea.Points -> requiredVisibility.value
                }

                if (clipRect.getArea() < requiredArea) {
                    BannerVisibility.Obstructed
                } else if (view.isOverlapped(requiredArea)) {
                    BannerVisibility.Obstructed
                } else {
                    BannerVisibility.Visible
                }
            }
        } else {
            BannerVisibility.Hidden
        }
    }

    // Checks the siblings drawn above this view, then walks up the hierarchy
    private fun View.isOverlapped(minVisiblePixels: Long): Boolean {
        val viewGroup = parent as? ViewGroup ?: return false

        // Each sibling is judged alone against clipRect, so two siblings that each leave enough
        // area uncovered do not add up.
        for (i in viewGroup.indexOfChild(this) + 1 until viewGroup.childCount) {
            val sibling = viewGroup.getChildAt(i)
            if (sibling.getGlobalVisibleRect(childRect) && sibling.isShown &&
                intersectionRect.setIntersect(clipRect, childRect)
            ) {
                val areaVisible = clipRect.getArea()
                val intersectionArea = intersectionRect.getArea()
                // For example, with 16000 pixels visible and a sibling covering 10000, 6000
                // remain, below 8000, so the ad counts as overlapped.
                if ((areaVisible - intersectionArea) < minVisiblePixels) {
                    obstructingViewInfo.className = sibling.javaClass.name
                    obstructingViewInfo.parentClassname = sibling.parent?.javaClass?.name
                    obstructingViewInfo.contentDescription = sibling.contentDescription?.toString()
                    return true
                }
            }
        }

        // Repeats the check one level up, ending with false once a parent is not a ViewGroup.
        return viewGroup.isOverlapped(minVisiblePixels)
    }

    private fun Rect.getArea() = width().toLong() * height()

    private fun View.getArea() = width.toLong() * height

    /**
     * Written only when isOverlapped finds a covering sibling, so it keeps the last one found.
     */
    val obstructingViewInfo = ObstructingViewInfo()
}
