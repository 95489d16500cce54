package com.drabenex.xmediator.mediation.tappx.mediation

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBanner
import com.tappx.sdk.android.TappxBannerListener
import java.util.UUID

/**
 * Tappx banner ad adapter.
 *
 * Wraps the Tappx SDK [TappxBanner] and maps its listener callbacks to
 * [LoadableListener] (load lifecycle) and [AdapterShowListener] (click).
 *
 * @param loadParams Parsed and validated Tappx ad-request parameters (app key, endpoint, test flag).
 * @param bannerSize Requested ad dimensions, converted to a [TappxBanner.AdSize] via [toAdSize].
 * @param applicationContext Application-scoped [Context] used to create the [TappxBanner] view.
 */
class TappxBannerAdapter(
    private val loadParams: TappxLoadParams,
    private val bannerSize: BannerSize,
    private val applicationContext: Context,
) : BannerAdapter {
    // region Public Properties
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false
    // endregion

    // region Private Properties
    private var banner: TappxBanner? = null
    // endregion

    // region Internal Properties
    internal val logTag = "Banner |${UUID.randomUUID().short()}|"
    // endregion

    // region BannerAdapter Callbacks
    /**
     * Creates a [TappxBanner], registers the listener, sets the ad size and fires the ad request.
     * Load success or failure is delivered asynchronously through the listener callbacks.
     */
    override fun load() {
        XMediatorLogger.info(Category.tappx) { "$logTag: load" }

        // Listener and size must be set before loadAd, because loadAd starts the request whose
        // result comes back through the listener. Each call replaces the banner reference with a
        // new instance.
        banner = TappxBanner(applicationContext, loadParams.appKey).apply {
            setListener(listener)
            setAdSize(bannerSize.toAdSize())
            loadAd(loadParams.toAdRequest())
        }
    }

    /** Destroys the Tappx banner instance and releases its resources. */
    override fun destroy() {
        XMediatorLogger.info(Category.tappx) { "$logTag: onDestroy" }
        // Before load or on a second call the reference is null, so this does nothing.
        banner?.destroy()
        banner = null
    }
    // endregion

    // region Private Helpers
    private val listener = object : TappxBannerListener {
        override fun onBannerLoaded(bannerView: TappxBanner) {
            // With auto refresh off, the SDK does not swap new ads into the delivered view by
            // itself, so each load yields one ad.
            bannerView.setEnableAutoRefresh(false)
            XMediatorLogger.info(Category.tappx) { "$logTag: onLoad" }
            // Set only on success. It stays null until a load succeeds.
            view = bannerView
            loadListener?.onLoaded()
        }

        override fun onBannerLoadFailed(banner: TappxBanner?, error: TappxAdError) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onFailedToLoad $error" }
            // The code is the TappxAdError ordinal, so it depends on the declaration order of the
            // SDK enum.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.ordinal, error.name))
        }

        override fun onBannerClicked(banner: TappxBanner) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onClicked" }
            showListener?.onClicked()
        }

        // Expand and collapse are only logged and are not forwarded to any listener.
        override fun onBannerExpanded(banner: TappxBanner?) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onBannerExpanded" }
        }

        override fun onBannerCollapsed(banner: TappxBanner?) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onBannerCollapsed" }
        }
    }
    // endregion

    // region Sdk Wrappers
    private fun BannerSize.toAdSize(): TappxBanner.AdSize = when (this) {
        // This `when` has no else branch, so a new BannerSize value will not compile until it is
        // mapped here.
        BannerSize.Phone -> TappxBanner.AdSize.BANNER_320x50
        BannerSize.Mrec -> TappxBanner.AdSize.BANNER_300x250
        BannerSize.Tablet -> TappxBanner.AdSize.BANNER_728x90
    }
    // endregion
}
