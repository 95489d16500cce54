package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.getPangle

/**
 * Requests a banner by placement id and size. view and bannerAd stay null until the SDK reports a
 * successful load.
 */
class PangleBannerAdapter(
    private val pangleLoadParams: PangleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware = true
    private var bannerAd: PAGBannerAd? = null

    private val tag = "Banner"

    override fun load() {
        XMediatorLogger.debug(Category.getPangle()) { "$tag: onLoad" }
        // Asynchronous; the outcome arrives only through the listener from makeAdLoadListener.
        PAGBannerAd.loadAd(
            pangleLoadParams.placementId,
            PAGBannerRequest(getBannerSize()),
            makeAdLoadListener()
        )
    }

    override fun destroy() {
        XMediatorLogger.debug(Category.getPangle()) { "$tag: onDestroy" }
        // bannerAd is null if no load succeeded, and then nothing is destroyed.
        bannerAd?.destroy()
        // Cleared so the destroyed banner's view is no longer exposed.
        view = null
    }

    /**
     * Width and height pass straight through with no conversion, e.g. 320x50 stays 320x50.
     */
    private fun getBannerSize() = PAGBannerSize(bannerSize.width, bannerSize.height)

    private fun makeAdLoadListener() = object : PAGBannerAdLoadListener {
        // The parameter shadows the bannerAd field, hence the this@ qualifiers below.
        override fun onAdLoaded(bannerAd: PAGBannerAd) {
            XMediatorLogger.info(Category.getPangle()) { "$tag: onAdLoaded" }
            bannerAd.setAdInteractionListener(interactionListener())
            this@PangleBannerAdapter.view = bannerAd.bannerView
            this@PangleBannerAdapter.bannerAd = bannerAd
            loadListener?.onLoaded()
        }

        override fun onError(code: Int, message: String?) {
            XMediatorLogger.warning(Category.getPangle()) { "$tag: onError code: $code message: $message" }
            // The SDK code and the possibly null message are forwarded unchanged.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(code, errorName = message)
            )
        }
    }

    private fun interactionListener() = object : PAGBannerAdInteractionListener {

        override fun onAdClicked() {
            XMediatorLogger.debug(Category.getPangle()) { "$tag: onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDismissed() {
            XMediatorLogger.debug(Category.getPangle()) { "$tag: onAdDismissed" }
            showListener?.onDismissed()
        }

        override fun onAdShowed() {
            XMediatorLogger.debug(Category.getPangle()) { "$tag: onAdShowed" }
            showListener?.onShowed()
        }
    }
}
