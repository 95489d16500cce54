package com.drabenex.xmediator.mediation.tappx.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.toAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.short
import com.drabenex.xmediator.mediation.tappx.utils.tappx
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxInterstitial
import com.tappx.sdk.android.TappxInterstitialListener
import java.util.UUID

/**
 * Tappx interstitial ad adapter.
 *
 * Wraps the Tappx SDK [TappxInterstitial] and maps its listener callbacks to [AdapterShowListener]
 * (impression/click/dismiss) and [LoadableListener] (load success/failure).
 *
 * @param loadParams Parsed and validated Tappx ad-request parameters (app key, endpoint, test flag).
 * @param applicationContext Application-scoped [Context] used to create the [TappxInterstitial].
 */
class TappxInterstitialAdapter(
    private val loadParams: TappxLoadParams,
    private val applicationContext: Context,
) : RewardedAdapter() {
    // region Private Properties
    private var interstitial: TappxInterstitial? = null
    // endregion

    // region Internal Properties
    internal val logTag = "Interstitial |${UUID.randomUUID().short()}|"
    // endregion

    // region RewardedAdapter Callbacks
    /**
     * Whether an interstitial has been loaded and is ready to be shown.
     *
     * @return true if a Tappx interstitial is ready for presentation; false otherwise.
     */
    override fun isReady(): Boolean = interstitial?.isReady() ?: false

    /**
     * Creates a [TappxInterstitial], registers the listener and fires the ad request.
     * Load success or failure is delivered asynchronously through the listener callbacks.
     */
    override fun onLoad() {
        XMediatorLogger.info(Category.tappx) { "$logTag: onLoad" }
        interstitial = TappxInterstitial(applicationContext, loadParams.appKey).apply {
            // The ad appears only when onShowed calls show(). Without this, the SDK could display
            // it as soon as it finishes loading.
            setAutoShowWhenReady(false)
            setListener(listener)
            loadAd(loadParams.toAdRequest())
        }
    }

    /** Presents the previously loaded interstitial ad. */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.info(Category.tappx) { "$logTag: onShowed" }
        // If onLoad never ran or onDestroy already cleared the reference, nothing is shown and no
        // show callbacks fire.
        interstitial?.show()
    }

    /** Destroys the Tappx interstitial instance and releases its resources. */
    override fun onDestroy() {
        XMediatorLogger.info(Category.tappx) { "$logTag: onDestroy" }
        // Before onLoad or on a repeat call this does nothing. isReady then returns false.
        interstitial?.destroy()
        interstitial = null
    }
    // endregion

    // region Private Helpers
    private val listener = object : TappxInterstitialListener {
        override fun onInterstitialLoaded(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdLoaded" }
            loadListener?.onLoaded()
        }

        override fun onInterstitialLoadFailed(interstitial: TappxInterstitial, error: TappxAdError) {
            // The ordinal is only logged. The listener gets a null code and just the error name.
            XMediatorLogger.warning(Category.tappx) { "$logTag: load fail Code: ${error.ordinal} Message: ${error.name}" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, error.name))
        }

        override fun onInterstitialShown(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdShowed" }
            // The impression is reported from the SDK's shown callback, not when show() is called.
            showListener?.onShowed()
        }

        override fun onInterstitialClicked(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(interstitial: TappxInterstitial) {
            XMediatorLogger.info(Category.tappx) { "$logTag: onAdDismissed" }
            showListener?.onDismissed()
        }
    }
    // endregion
}
