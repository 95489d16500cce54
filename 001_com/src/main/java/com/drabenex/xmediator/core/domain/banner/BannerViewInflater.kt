/*
 * Builds the view tree for a banner slot: a BannerView holding one horizontally centred frame
 * sized to the banner in pixels, into which inflate places the ad view. Calling destroy empties
 * both layers and drops their references, after which inflate does nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.math.roundToInt

internal class BannerViewInflater(
    private val context: Context,
    private val bannerSize: Banner.Size,
) : EmbeddableInflater {

    override var view: ViewGroup? = BannerView(context)
    /**
     * The same object as view, seen through its Viewable side, so it is null if view is not a
     * BannerView.
     */
    override var viewable: Viewable? = view as? BannerView
    private var bannerFrameLayout: ViewGroup? = FrameLayout(context)

    init {
        view?.apply {
            if (XMediatorToggles.isBannerBlockDescendantsFocusabilityEnabled) {

                // Keeps the views inside the banner from taking focus.
                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }

            val layoutParams = FrameLayout.LayoutParams(
                dpToPx(bannerSize.width),
                dpToPx(bannerSize.height)
            )
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            addView(bannerFrameLayout, layoutParams)
        }
    }

    /**
     * For example, 320 dp at density 2.75 gives 880 px, and 50 dp gives 137.5 px, which rounds to
     * 138.
     */
    private fun dpToPx(bannerSizeDp: Int): Int {
        val resources = context.resources
        return (bannerSizeDp * resources.displayMetrics.density).roundToInt()
    }

    /**
     * The frame is cleared first, so it holds only the latest ad view.
     */
    override fun inflate(view: View) {
        bannerFrameLayout?.removeAllViews()
        bannerFrameLayout?.addView(view)
    }

    override fun destroy() {
        bannerFrameLayout?.removeAllViews()
        view?.removeAllViews()

        bannerFrameLayout = null
        view = null
    }
}
