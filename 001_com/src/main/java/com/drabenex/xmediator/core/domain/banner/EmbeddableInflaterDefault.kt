/*
 * Builds a banner host: an outer visibility-tracking layout that holds an inner FrameLayout sized
 * to the banner's dp size and centred horizontally. inflate replaces whatever is in the inner
 * frame with the new ad's view. destroy empties both layouts and drops them, after which both
 * calls do nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.math.roundToInt

internal class EmbeddableInflaterDefault(
    private val context: Context,
    private val bannerSize: Banner.Size,
) : EmbeddableInflater {
    override var view: ViewVisibilityFrameLayout? = ViewVisibilityFrameLayout(context)
    private var container: ViewGroup? = FrameLayout(context)

    init {
        view?.let { view ->
            if (XMediatorToggles.isBannerBlockDescendantsFocusabilityEnabled) {
                // When the toggle is on, focus cannot reach the ad's own views.
                view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }

            val params =
                FrameLayout
                    .LayoutParams(
                        dpToPx(bannerSize.width),
                        dpToPx(bannerSize.height),
                    ).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
            view.addView(container, params)
        }
    }

    override fun inflate(embeddable: Embeddable) {
        container?.removeAllViews()
        container?.addView(embeddable.view)
    }

    override fun destroy() {
        container?.removeAllViews()
        view?.removeAllViews()
        container = null
        view = null
    }

    /**
     * Converts dp to pixels by screen density, rounded: 320 dp at density 2.75 gives 880 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
