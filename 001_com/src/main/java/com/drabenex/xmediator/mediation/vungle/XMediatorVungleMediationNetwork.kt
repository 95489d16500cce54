/*
 * Connects Vungle to the mediation core: it initializes the Vungle SDK, builds banner and
 * fullscreen adapters from raw parameter maps, and supplies a bid token for server-side bidding.
 * Each adapter factory parses params into VungleLoadParams and returns InvalidConfiguration when
 * that yields null. It then sends any consent and do-not-sell flags to Vungle before constructing
 * the adapter. initialize suspends until Vungle's init callback resumes it, and on success stores
 * the bid token in bidderToken. getServerParams reads that field, so it succeeds only after a
 * successful initialize on the same instance.
 */
package com.drabenex.xmediator.mediation.vungle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.vungle.utils.vungle
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException
import java.lang.ref.WeakReference
import kotlin.coroutines.coroutineContext

class XMediatorVungleMediationNetwork :
    MediationNetwork,
    ServerBidderNetwork {

    /**
     * Written only by the init success callback; while null, getServerParams reports an
     * Initialization error.
     */
    private var bidderToken: String? = null

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        val loadParams = VungleLoadParams.createFrom(params) ?: return error(AdapterLoadError.InvalidConfiguration)

        // Consent is sent on each adapter creation, not only at init, so a change in the user's
        // choice between requests reaches Vungle before the next load.
        updateConsentInformation(loadParams)

        return success(VungleBannerAdapter(loadParams, bannerSize))
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Interstitials are served by the same fullscreen adapter as rewarded ads, with the
        // rewarded result returned as the interstitial one.
        return createRewardedAdapter(params, application, activityWeakReference)
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        val loadParams = VungleLoadParams.createFrom(params) ?: return error(AdapterLoadError.InvalidConfiguration)

        updateConsentInformation(loadParams)

        return success(VungleFullscreenAdapter(loadParams))
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter()
    }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        // Unparseable init params map to Initialization rather than InvalidConfiguration, unlike
        // the adapter factories.
        val initParams = VungleInitParams.createFrom(params) ?: return error(AdapterLoadError.Initialization)

        updateConsentInformation(initParams)

        // wrapCallback suspends the caller until initVungle's callback resumes safeContinuation
        // with either success or a RequestFailed error.
        return wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            initVungle(initParams, applicationContext, safeContinuation)
        }
    }

    /**
     * Reports Vungle's own initialized state; params and context are not consulted.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> = success(Vungle.isInitialized())

    private fun createServerBidderAdapter() = success(object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError.Initialization, ServerBidderAdapterResponse> {
            // Example: after init stored token T, the response carries params {buyer_uid: T};
            // before that it is an Initialization error.
            return bidderToken?.let {
                success(ServerBidderAdapterResponse(params = mapOf("buyer_uid" to it)))
            } ?: return error(AdapterLoadError.Initialization)
        }
    })

    private fun initVungle(
        initParams: VungleInitParams,
        context: Context,
        safeContinuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // Banner refresh is disabled in the settings passed here, so Vungle does not rotate banner
        // ads itself.
        Vungle.init(initParams.appId, context, object : InitCallback {
            override fun onAutoCacheAdAvailable(placementId: String?) {
                XMediatorLogger.info(Category.vungle) { "Auto cache ad available for placement: $placementId" }
            }

            override fun onSuccess() {
                // The token is read once, at init success, and later changes are not picked up.
                bidderToken = Vungle.getAvailableBidTokens(context)
                safeContinuation.resume(success(Unit))
            }

            override fun onError(exception: VungleException) {
                XMediatorLogger.error(Category.vungle) { "initVungle: ${exception.localizedMessage} - ${exception.message})" }
                safeContinuation.resume(
                    error(
                        AdapterLoadError.RequestFailed(
                            exception.exceptionCode,
                            null,
                            exception.localizedMessage,
                        )
                    )
                )
            }
        }, VungleSettings.Builder().disableBannerRefresh().build())
    }

    /**
     * Two overloads exist because init and load params are separate types that carry the same
     * consent fields.
     */
    private fun updateConsentInformation(initParams: VungleInitParams) {
        updateConsentStatus(initParams.hasUserConsent)
        updateCCPAStatus(initParams.doNotSell)
    }

    private fun updateConsentInformation(loadParams: VungleLoadParams) {
        updateConsentStatus(loadParams.hasUserConsent)
        updateCCPAStatus(loadParams.doNotSell)
    }

    private fun updateConsentStatus(hasUserConsent: Boolean?) {
        // A null flag means it was not provided, and nothing is sent to Vungle.
        if (hasUserConsent == null) return

        // True maps to OPTED_IN and false to OPTED_OUT, together with a fixed consent message
        // version string.
        Vungle.updateConsentStatus(
            if (hasUserConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT,
            "1.0.0"
        )
    }

    private fun updateCCPAStatus(doNotSell: Boolean?) {
        if (doNotSell == null) return
        // The mapping is inverted: doNotSell true sends OPTED_OUT, and false sends OPTED_IN.
        Vungle.updateCCPAStatus(
            if (doNotSell) Vungle.Consent.OPTED_OUT else Vungle.Consent.OPTED_IN
        )
    }
}
