/*
 * Hands a Helium banner ad received through BannerParams to the mediation core as a ready banner
 * view. load never requests an ad itself. When banner caching is switched on, load first claims
 * the placement's entry in HeliumBannerCache and refuses a banner that already has a parent.
 * Otherwise it reports success straight away. After load, clicks and impressions from the Helium
 * listener reach showListener, and destroy releases the wrapped ad.
 */
package com.drabenex.xmediator.mediation.helium.adapter

import android.view.View
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener
import com.chartboost.heliumsdk.domain.ChartboostMediationAdException
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.helium.XMediatorHeliumMediationNetwork
import com.drabenex.xmediator.mediation.helium.entities.BannerParams
import com.drabenex.xmediator.mediation.helium.utils.Helium

internal class HeliumBannerAdapter(params: BannerParams) : BannerAdapter {

    private val bannerAd: HeliumBannerAd = params.ad
    private val placementId: String = params.placementId
    /**
     * Impressions are reported through onNetworkImpression from the listener that load installs.
     */
    override var networkImpressionAware = true

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    private val tag = "Banner"

    /**
     * Returns the shared cache only while cacheBannerEnabled is on, so every cache step in load is
     * skipped when it is off.
     */
    private fun getCache(): HeliumBannerCache? {
        return if (XMediatorHeliumMediationNetwork.cacheBannerEnabled) HeliumBannerCache
        else null
    }

    override fun destroy() {
        bannerAd.destroy()
    }

    override fun load() {
        // A cached banner can only be taken once; a missing entry means it was already used
        if (getCache()?.remove(placementId) == false) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_USED"))
            return
        }

        // This runs only after the entry has been claimed. A banner still inside a view hierarchy
        // is rejected instead of being handed out again as the view.
        if (getCache() != null && bannerAd.parent != null) {
            XMediatorLogger.warning(Category.Helium) { "HeliumBannerAdapter load: banner already attached" }
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "ALREADY_ATTACHED"))
            return
        }

        loadListener?.onLoaded()

        // Only clicks and impressions are forwarded. onAdCached results are ignored here.
        bannerAd.heliumBannerAdListener = object : HeliumBannerAdListener {
            override fun onAdCached(
                placementName: String,
                loadId: String,
                winningBidInfo: Map<String, String>,
                error: ChartboostMediationAdException?
            ) = Unit

            override fun onAdClicked(placementName: String) {
                XMediatorLogger.debug(Category.Helium) { "$tag: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onAdImpressionRecorded(placementName: String) {
                XMediatorLogger.debug(Category.Helium) { "$tag: onAdImpressionRecorded" }
                showListener?.onNetworkImpression()
            }

        }

        // The Helium banner object is itself the view that the core displays.
        view = bannerAd
    }
}
