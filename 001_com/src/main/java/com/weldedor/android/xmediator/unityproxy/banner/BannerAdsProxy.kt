/*
 * Static entry points, exposed through JvmStatic, that Unity calls to create, load, position, show
 * and hide banners identified by placement id. Each public call posts its work to the main-thread
 * executor and looks up the banner view through XMediatorAds.getBanner(). A create call must come
 * before any positioning: it stores the activity weakly for getSafeInsets and adds the view to the
 * activity's content view, hidden. Later show and setPosition calls replace the layout params and
 * set the view visible. Positions are either top/bottom codes or x/y values scaled by display
 * density, padded by display-cutout safe insets.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.Banner
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

object BannerAdsProxy {

    /**
     * Integer codes sent from Unity; mapToBannerSize turns any unknown size code into Phone, and
     * getLayoutParams treats any position other than POSITION_BOTTOM as top.
     */
    private const val SIZE_PHONE = 0
    private const val SIZE_TABLET = 1
    private const val SIZE_MREC = 2
    private const val POSITION_TOP = 0
    private const val POSITION_BOTTOM = 1
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private val mainThreadExecutor: Executor = MainThreadExecutor

    /**
     * Held weakly so the proxy does not keep a destroyed activity alive; each create call replaces
     * it. Because it is lateinit, reading it through getSafeInsets before any create has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var activityRef: WeakReference<Activity>

    @JvmStatic
    fun addListener(listener: UnityBannerAdsListener) {
        runAsyncOnMainThread {
            XMediatorAds.getBanner().addListener(
                BannerAdsBackgroundListener(listener, backgroundThreadExecutor)
            )
        }
    }

    private fun attachBanner(activity: Activity, placementId: String, position: Int) {
        // If no view exists for the placement, getView returns null and nothing is attached.
        XMediatorAds.getBanner().getView(placementId)?.also { bannerView ->
            bannerView.visibility = View.GONE

            // A view that already has a parent is not added again, so a repeated create keeps the
            // first layout params and does not register a second layout-change listener.
            if (bannerView.parent == null) {
                activity.addContentView(bannerView, getLayoutParams(position))
                activity.window.decorView.rootView.addOnLayoutChangeListener(
                    BannerOnTopHierarchyLayoutChangeListener(bannerView)
                )
            }
        }
    }

    private fun attachBanner(activity: Activity, placementId: String, x: Int, y: Int) {
        XMediatorAds.getBanner().getView(placementId)?.also { bannerView ->
            bannerView.visibility = View.GONE

            if (bannerView.parent == null) {
                activity.addContentView(bannerView, getLayoutParamsCustom(x, y))
                activity.window.decorView.rootView.addOnLayoutChangeListener(
                    BannerOnTopHierarchyLayoutChangeListener(bannerView)
                )
            }
        }
    }

    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, position: Int) {
        runAsyncOnMainThread {
            // Set before attachBanner so getSafeInsets, called from the layout-param builders,
            // reads this activity's window.
            activityRef = WeakReference(activity)
            XMediatorAds.getBanner().create(placementId, mapToBannerSize(size))
            attachBanner(activity, placementId, position)
        }
    }

    @JvmStatic
    fun create(activity: Activity, placementId: String, size: Int, x: Int, y: Int) {
        runAsyncOnMainThread {
            activityRef = WeakReference(activity)
            XMediatorAds.getBanner().create(placementId, mapToBannerSize(size))
            attachBanner(activity, placementId, x, y)
        }
    }

    private fun getLayoutParams(position: Int): FrameLayout.LayoutParams {
        val safeInsets = getSafeInsets()

        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = if (position == POSITION_BOTTOM) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // Every edge gets its cutout inset, for example a top banner under an 80 px cutout
            // gets topMargin 80.
            topMargin = safeInsets.top
            leftMargin = safeInsets.left
            rightMargin = safeInsets.right
            bottomMargin = safeInsets.bottom
        }
    }

    private fun getLayoutParamsCustom(x: Int, y: Int): FrameLayout.LayoutParams {
        val safeInsets = getSafeInsets()
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP or Gravity.LEFT
            // Coordinates are scaled by density and truncated, for example x = 10 at density 2.75
            // gives 27.5, then 27 px.
            val xPx = x.toPx().toInt()
            val yPx = y.toPx().toInt()

            // Offsets are clamped to at least the safe inset: with a left inset of 80 and xPx of
            // 27 the margin becomes 80.
            leftMargin = if (xPx < safeInsets.left) safeInsets.left else xPx
            topMargin = if (yPx < safeInsets.top) safeInsets.top else yPx
            rightMargin = safeInsets.right
            bottomMargin = safeInsets.bottom
        }
    }

    /**
     * All fields default to zero, so callers receive zero margins whenever no cutout information
     * is available.
     */
    private data class Insets(var top: Int = 0, var bottom: Int = 0, var left: Int = 0, var right: Int = 0)

    private fun getSafeInsets(): Insets {
        val insets = Insets()

        /**
         * DisplayCutout exists only from API 28 (P); older devices get zero insets.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets
        }

        /**
         * If the activity has been collected, the weak reference yields null and zero insets are
         * returned.
         */
        val activity = activityRef.get()?.window ?: return insets

        activity.decorView
            .rootWindowInsets
            ?.displayCutout
            ?.also { displayCutout ->
                insets.apply {
                    this.top = displayCutout.safeInsetTop
                    this.left = displayCutout.safeInsetLeft
                    this.bottom = displayCutout.safeInsetBottom
                    this.right = displayCutout.safeInsetRight
                }
            }

        return insets
    }

    @JvmStatic
    fun hide(placementId: String) {
        runAsyncOnMainThread {
            // Only hides the view; it stays attached and keeps its layout params.
            XMediatorAds.getBanner().getView(placementId)?.visibility = View.GONE
        }
    }

    @JvmStatic
    fun load(placementId: String) {
        runAsyncOnMainThread {
            XMediatorAds.getBanner().load(placementId)
        }
    }

    private fun makeBannerVisible(placementId: String) {
        XMediatorAds.getBanner().getView(placementId)?.also { bannerView ->
            bannerView.visibility = View.VISIBLE
        }
    }

    private fun mapToBannerSize(size: Int): Banner.Size {
        return when (size) {
            SIZE_PHONE -> Banner.Size.Phone
            SIZE_TABLET -> Banner.Size.Tablet
            SIZE_MREC -> Banner.Size.Mrec
            else -> Banner.Size.Phone
        }
    }

    /**
     * Calls return before the block runs, so the order between these calls follows the executor's
     * queue rather than the caller's.
     */
    private fun runAsyncOnMainThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    @JvmStatic
    fun setPosition(placementId: String, position: Int) {
        runAsyncOnMainThread {
            XMediatorAds.getBanner().getView(placementId)?.also { bannerView ->
                bannerView.layoutParams = getLayoutParams(position)
                // Repositioning also makes the banner visible, so setPosition alone shows it.
                bannerView.visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    fun setPosition(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            XMediatorAds.getBanner().getView(placementId)?.also { bannerView ->
                bannerView.layoutParams = getLayoutParamsCustom(x, y)
                bannerView.visibility = View.VISIBLE
            }
        }
    }

    @JvmStatic
    fun show(placementId: String) {
        runAsyncOnMainThread {
            makeBannerVisible(placementId)
        }
    }

    @JvmStatic
    fun show(placementId: String, position: Int) {
        runAsyncOnMainThread {
            // setPosition submits its own task through the executor, so its layout update may run
            // after makeBannerVisible in this block.
            setPosition(placementId, position)
            makeBannerVisible(placementId)
        }
    }

    @JvmStatic
    fun show(placementId: String, x: Int, y: Int) {
        runAsyncOnMainThread {
            setPosition(placementId, x, y)
            makeBannerVisible(placementId)
        }
    }

    private fun Int.toPx(): Float {
        // Uses the system display metrics rather than the activity's resources.
        val metrics = Resources.getSystem().displayMetrics
        return this * metrics.density
    }
}
