/*
 * Wraps a mediation banner for a Unity bridge by posting every public call to the main-thread
 * executor, where it builds the banner view, adds it to the activity's content, and changes its
 * visibility or layout. Placement comes from a position code plus x/y offsets, turned into
 * FrameLayout params and kept clear of display-cutout safe insets. A root-view layout listener
 * reapplies those params when the window bounds change. Banner callbacks are re-posted to the
 * background executor before reaching the Unity listener. `banner` and `activityRef` are assigned
 * only inside a create block, so other blocks that touch them need it to have run first, and
 * `destroyed` makes later calls return early.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.unityproxy.banner.ensureIsOnTop
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import com.drabenex.xmediator.core.api.Banner as XMediatorBanner

/**
 * Each block passed to runOnUiThread or runOnBackgroundThread is handed to the given executor's
 * execute once; any Executor can be supplied in place of the shared defaults.
 */
class Banner(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    companion object {
        /**
         * Size codes are decoded by mapToBannerSize, and any value outside 0..2 falls back to
         * Phone.
         */
        const val SIZE_PHONE = 0
        const val SIZE_TABLET = 1
        const val SIZE_MREC = 2

        /**
         * Position codes are stored without checks, and getLayoutParams treats any value other
         * than BOTTOM or CUSTOM as top.
         */
        const val POSITION_TOP = 0
        const val POSITION_BOTTOM = 1
        const val POSITION_CUSTOM = 2
    }

    /**
     * Held weakly, so getSafeInsets returns zero insets and destroy skips listener removal once
     * the activity has been collected.
     */
    private lateinit var activityRef: WeakReference<Activity>

    internal lateinit var banner: XMediatorBanner
    /**
     * Set by hide and cleared by create and every show; while true, the layout listener skips
     * repositioning.
     */
    internal var hidden: Boolean = false
    internal var position: Int = 0

    /**
     * Offsets in dp, used only in custom mode and converted with toPx.
     */
    private var x: Int = 0
    private var y: Int = 0

    /**
     * Set once by destroy and checked at the start of every block except create, and in the layout
     * listener, so queued work and late layout passes leave a destroyed banner alone.
     */
    private val destroyed = AtomicBoolean(false)

    /**
     * Pixel margins that stay all zero when no cutout information is available.
     */
    private data class Insets(var top: Int = 0, var bottom: Int = 0, var left: Int = 0, var right: Int = 0)

    private val layoutChangeListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (destroyed.get()) {
                return@OnLayoutChangeListener
            }

            // Runs on every layout pass, even when bounds are unchanged, and before the bounds
            // check.
            ensureIsOnTop(banner.view)

            // Only reposition when the root view bounds actually changed
            if (left == oldLeft && right == oldRight && bottom == oldBottom && top == oldTop) {
                return@OnLayoutChangeListener
            }
            if (!hidden) {
                updatePosition()
            }
        }

    /**
     * Both dimensions wrap content, and the position mode picks the gravity. Example: custom x=10,
     * y=20 at density 2.5 gives leftMargin 25 and topMargin 50, but a top safe inset of 80 raises
     * topMargin to 80.
     */
    private fun getLayoutParams(): FrameLayout.LayoutParams {
        val insets = getSafeInsets()
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            when (position) {
                POSITION_BOTTOM -> {
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    topMargin = insets.top
                    leftMargin = insets.left
                    rightMargin = insets.right
                    bottomMargin = insets.bottom
                }

                POSITION_CUSTOM -> {
                    gravity = Gravity.TOP or Gravity.LEFT
                    // toInt truncates the pixel value, and the result is clamped up to the inset
                    // so the banner cannot start inside the cutout area.
                    topMargin = y.toPx().toInt().let { if (it < insets.top) insets.top else it }
                    leftMargin = x.toPx().toInt().let { if (it < insets.left) insets.left else it }
                    rightMargin = insets.right
                    bottomMargin = insets.bottom
                }

                else -> {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    topMargin = insets.top
                    leftMargin = insets.left
                    rightMargin = insets.right
                    bottomMargin = insets.bottom
                }
            }
        }
    }

    private fun getSafeInsets(): Insets {
        val insets = Insets()
        // Display cutouts exist only from API 28, so earlier versions get zero insets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets
        }

        val window = activityRef.get()?.window ?: return insets
        // rootWindowInsets is null while the decor view is not attached, and that also yields zero
        // insets.
        val rootWindowInsets = window.decorView.rootWindowInsets ?: return insets
        val displayCutout = rootWindowInsets.displayCutout ?: return insets
        insets.apply {
            top = displayCutout.safeInsetTop
            left = displayCutout.safeInsetLeft
            bottom = displayCutout.safeInsetBottom
            right = displayCutout.safeInsetRight
        }
        return insets
    }

    private fun mapToBannerSize(size: Int): XMediatorBanner.Size {
        return when (size) {
            0 -> XMediatorBanner.Size.Phone
            1 -> XMediatorBanner.Size.Tablet
            2 -> XMediatorBanner.Size.Mrec
            else -> XMediatorBanner.Size.Phone
        }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }

    /**
     * Uses the system display density, not the activity's resources. Example: 100 dp at density
     * 2.0 gives 200f.
     */
    private fun Int.toPx(): Float = this * Resources.getSystem().displayMetrics.density

    /**
     * Assigning new layout params makes the view lay out again with the current mode and insets.
     */
    private fun updatePosition() {
        banner.view.layoutParams = getLayoutParams()
    }

    /**
     * Sets custom mode with dp offsets. The view is added hidden (GONE) and only appears after a
     * show call.
     */
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        x: Int,
        y: Int,
        test: Boolean,
        verbose: Boolean,
        bannerListener: UnityBannerListener
    ) {
        runOnUiThread {
            position = POSITION_CUSTOM
            this.x = x
            this.y = y
            hidden = false

            val mappedSize = mapToBannerSize(size)
            banner = XMediatorBanner.create(activity, placementId, mappedSize, test, verbose)
            banner.listener = BackgroundBannerListener(bannerListener)
            banner.view.visibility = View.GONE

            // Must come before getLayoutParams below, because getSafeInsets reads activityRef.
            activityRef = WeakReference(activity)

            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * Same as the custom create, but uses a position code and resets the offsets to zero.
     */
    fun create(
        activity: Activity,
        placementId: String,
        size: Int,
        position: Int,
        test: Boolean,
        verbose: Boolean,
        bannerListener: UnityBannerListener
    ) {
        runOnUiThread {
            this.position = position
            x = 0
            y = 0
            hidden = false

            val mappedSize = mapToBannerSize(size)
            banner = XMediatorBanner.create(activity, placementId, mappedSize, test, verbose)
            banner.listener = BackgroundBannerListener(bannerListener)
            banner.view.visibility = View.GONE

            activityRef = WeakReference(activity)

            activity.addContentView(banner.view, getLayoutParams())
            activity.window.decorView.rootView.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    /**
     * A second call does nothing. It removes the view from its parent and unregisters the layout
     * listener before the banner is destroyed.
     */
    fun destroy() {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }
            val view = banner.view
            (view.parent as? ViewGroup)?.removeView(view)
            activityRef.get()?.window?.decorView?.removeOnLayoutChangeListener(layoutChangeListener)
            // Set before banner.destroy so that blocks queued after this one return early.
            destroyed.set(true)
            banner.destroy()
        }
    }

    /**
     * Only changes visibility and keeps the current layout params, so a later plain show restores
     * the same placement.
     */
    fun hide() {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }

            hidden = true
            banner.view.visibility = View.GONE
        }

    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }

            // A null DTO loads without custom properties.
            if (customProperties != null) banner.load(customProperties.toCustomProperties()) else banner.load()
        }
    }

    /**
     * Moves the banner without changing its visibility.
     */
    fun setPosition(x: Int, y: Int) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }

            position = POSITION_CUSTOM
            this.x = x
            this.y = y
            updatePosition()
        }
    }

    /**
     * Reapplies layout params because insets may have changed while the banner was hidden.
     */
    fun show() {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }

            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    /**
     * The code is not validated, and unknown values place the banner at the top.
     */
    fun show(position: Int) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }

            this.position = position
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    fun show(x: Int, y: Int) {
        runOnUiThread {
            if (destroyed.get()) {
                return@runOnUiThread
            }

            position = POSITION_CUSTOM
            this.x = x
            this.y = y
            hidden = false
            banner.view.visibility = View.VISIBLE
            updatePosition()
        }
    }

    /**
     * Each callback is forwarded by posting it to the background executor rather than running it
     * on the thread that delivered it, so the order listeners see depends on that executor.
     */
    inner class BackgroundBannerListener(private val listener: UnityBannerListener) : XMediatorBanner.Listener {
        override fun onClicked() = runOnBackgroundThread { listener.onClicked() }

        override fun onDismissed() = runOnBackgroundThread { listener.onDismissed() }

        /**
         * loadResult may be null and is passed through unchanged.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread { listener.onFailedToLoad(loadError, loadResult) }
        }

        override fun onFailedToShow(showError: ShowError) = runOnBackgroundThread { listener.onFailedToShow(showError) }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread { listener.onImpression(impressionData) }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread { listener.onLoaded(loadResult) }
        }

        override fun onNetworkImpression(loadResult: LoadResult) {
            runOnBackgroundThread { listener.onNetworkImpression(loadResult) }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread { listener.onPrebiddingFinished(result) }
        }

        override fun onShowed() = runOnBackgroundThread { listener.onShowed() }
    }
}
