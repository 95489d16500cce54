/*
 * Wraps an InMobi banner so the mediation core can load and show it through the BannerAdapter
 * contract. load builds the InMobiBanner from the placement id and size, attaches one shared event
 * listener, publishes the banner as view and starts the request. The listener turns SDK callbacks
 * into calls on loadListener for the load outcome and on showListener for display, impression and
 * click, while other callbacks are only logged. Both listeners are read at callback time, so they
 * must be set before load to receive events; destroy tears down the banner and clears view.
 */
package com.drabenex.xmediator.mediation.inmobi

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.inmobi.utils.inMobi
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import org.json.JSONException

internal class InMobiBannerAdapter(
    private val applicationContext: Context,
    internal val inMobiLoadParams: InMobiLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {
    /**
     * Receives onLoaded or onFailedToLoad; if null when a load result arrives, the result is only
     * logged.
     */
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    /**
     * Left true; onAdImpression forwards the network's impression to
     * showListener.onNetworkImpression.
     */
    override var networkImpressionAware: Boolean = true
    /**
     * Null until load runs; destroy calls through it with a safe call, so destroy before load does
     * nothing to the SDK.
     */
    private var inMobiBanner: InMobiBanner? = null

    private val bannerListener = object : BannerAdEventListener() {
        override fun onAdImpression(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onAdImpression placementId: ${inMobiLoadParams.placementId}" }
            showListener?.onNetworkImpression()
        }

        // The status code becomes the error name and the status message the reason; no adapter
        // code is passed.
        override fun onAdLoadFailed(banner: InMobiBanner, requestStatus: InMobiAdRequestStatus) {
            XMediatorLogger.warning(Category.inMobi) { "InMobiBannerAdapter onAdLoadFailed placementId: ${inMobiLoadParams.placementId}, status: ${requestStatus.statusCode}, message: ${requestStatus.message}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorName = requestStatus.statusCode.toString(),
                    reason = requestStatus.message
                )
            )
        }

        override fun onAdDisplayed(banner: InMobiBanner) {
            showListener?.onShowed()
        }

        // Fetch results are only logged; the load outcome is reported from onAdLoadSucceeded and
        // onAdLoadFailed.
        override fun onAdFetchFailed(banner: InMobiBanner, requestStatus: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onAdFetchFailed placementId: ${inMobiLoadParams.placementId}" }
        }

        override fun onAdFetchSuccessful(banner: InMobiBanner, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onAdFetchSuccessful placementId: ${inMobiLoadParams.placementId}" }
        }

        override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onAdLoadSucceeded placementId: ${inMobiLoadParams.placementId}" }
            loadListener?.onLoaded()
        }

        override fun onRequestPayloadCreated(requestPayload: ByteArray?) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onRequestPayloadCreated placementId: ${inMobiLoadParams.placementId}" }
        }

        override fun onRequestPayloadCreationFailed(requestStatus: InMobiAdRequestStatus) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onRequestPayloadCreationFailed placementId: ${inMobiLoadParams.placementId}" }
        }

        override fun onAdClicked(banner: InMobiBanner, rewards: Map<Any, Any>?) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onAdClicked placementId: ${inMobiLoadParams.placementId}" }
            showListener?.onClicked()
        }

        override fun onAdDismissed(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onAdDismissed placementId: ${inMobiLoadParams.placementId}" }
        }

        override fun onRewardsUnlocked(banner: InMobiBanner, rewards: Map<Any, Any>?) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onRewardsUnlocked placementId: ${inMobiLoadParams.placementId}" }
        }

        override fun onUserLeftApplication(banner: InMobiBanner) {
            XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter onUserLeftApplication placementId: ${inMobiLoadParams.placementId}" }
        }
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter destroy" }
        inMobiBanner?.destroy()
        // Clearing view drops the adapter's reference so the destroyed banner is no longer exposed
        // to the host.
        view = null
    }

    @Throws(JSONException::class)
    override fun load() {
        XMediatorLogger.debug(Category.inMobi) { "InMobiBannerAdapter load" }
        // Uses the application context passed in the constructor, and builds a new banner on each
        // call.
        inMobiBanner = InMobiBanner(applicationContext, inMobiLoadParams.placementId)
        inMobiBanner?.setBannerSize(bannerSize.width, bannerSize.height)
        // The listener is attached before load so no early callback is missed.
        inMobiBanner?.setListener(bannerListener)
        // The view is published before the request starts, so it is available even while loading.
        view = inMobiBanner
        inMobiBanner?.load()
    }
}
