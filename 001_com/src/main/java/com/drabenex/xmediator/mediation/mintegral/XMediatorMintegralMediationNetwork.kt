/*
 * Connects the mediation core to the MBridge SDK. initialize parses a parameter map, starts the
 * SDK's callback-based init on the main dispatcher and suspends until the listener reports success
 * or failure. Consent and do-not-track flags from the parsed parameters reach the SDK before init.
 * The child-directed flag is applied after a successful init and again each time an interstitial
 * or rewarded adapter is created. The isInitialized flag and the SingleInit record written on
 * success answer later isInitialized queries, while all three server-bidder factories share one
 * token cache that is prefetched after init.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity
import android.app.Application
import android.content.Context

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.mintegral.adapters.CustomAdapterFactory
import com.drabenex.xmediator.mediation.mintegral.utils.BidderTokenProviderCache
import com.drabenex.xmediator.mediation.mintegral.utils.mintegral
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import com.mbridge.msdk.system.a_2
import com.weldedor.android.xmediator.core.api.ConsentUtils

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class XMediatorMintegralMediationNetwork : MediationNetwork, ServerBidderNetwork {

    private val customAdapterFactory = CustomAdapterFactory()
    private val initOrchestrator = SingleInit()
    /**
     * Written only by the SDK init listener: true after onInitSuccess and false after onInitFail.
     * It starts false, so isInitialized returns an Initialization error until an init succeeds.
     */
    private val isInitialized = AtomicBoolean(false)
    /**
     * Shared by every bidder adapter built below, so each adapter reads the same cache that
     * onInitSuccess prefetches into.
     */
    private val bidderTokenProviderCache = BidderTokenProviderCache()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later prefetches can
     * still start; they run on the IO dispatcher.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Each call builds a new adapter; only the token cache is shared between them.
     */
    private fun createServerBidderAdapter() = MintegralServerBidderAdapter(bidderTokenProviderCache)

    private fun initMintegral(
        initParams: MintegralInitParams,
        applicationContext: Context,
        callback: (Either<AdapterLoadError, Unit>) -> Unit
    ) {
        // Initialized with the context before SDK init, so the cache is ready when onInitSuccess
        // launches the token fetch.
        bidderTokenProviderCache.initialize(applicationContext)

        val mBridgeSDK: a_2 = MBridgeSDKFactory.getMBridgeSDK()
        val map: MutableMap<String, String> =
            mBridgeSDK.getMBConfigurationMap(initParams.appId, initParams.appKey)

        // Consent and do-not-track status are applied before init, while child-directed status
        // waits for onInitSuccess.
        setupConsent(applicationContext, mBridgeSDK, initParams)
        mBridgeSDK.init(map, applicationContext.applicationContext, object : SDKInitStatusListener {
            override fun onInitFail(error: String) {
                XMediatorLogger.error(Category.mintegral) { "Init: $error" }
                // The failure text is only logged, and the caller receives a generic
                // Initialization error.
                callback.invoke(AdapterLoadError.Initialization.error())
                isInitialized.set(false)
            }

            override fun onInitSuccess() {
                setupIsChildDirected(applicationContext, mBridgeSDK, initParams.consent)

                // Prefetch the bidder token once the SDK is ready
                coroutineScope.launch {
                    bidderTokenProviderCache.fetchBidderToken()
                }

                // Recording the successful params lets isInitialized later check a request's
                // params against them.
                initOrchestrator.wasInitializedWith(initParams)
                callback.invoke(Unit.success())
                isInitialized.set(true)
            }
        })
    }

    private fun setupConsent(
        applicationContext: Context,
        sdk: a_2,
        initParams: MintegralInitParams
    ) {
        val hasUserConsent = initParams.consent.hasUserConsent
        
        // The resolver path takes priority, so an explicit hasUserConsent value is ignored
        // whenever it is enabled; comparing with true makes a null flag count as disabled.
        if (Consent.isConsentResolverEnabled == true) {
            updateWithConsentResolver(sdk, applicationContext)
        } else if (hasUserConsent != null) {
            updateHasUserConsent(sdk, applicationContext, hasUserConsent)
        }

        // Applied regardless of the branch above; a null value leaves the SDK's do-not-track
        // status unchanged.
        initParams.consent.doNotSell?.let {
            sdk.setDoNotTrackStatus(it)
        }
    }

    private fun setupIsChildDirected(
        applicationContext: Context,
        sdk: a_2,
        consent: Consent
    ) {
        // Null means unknown and is not passed on, so the SDK keeps whatever COPPA status it
        // already had.
        consent.isChildDirected?.let {
            sdk.setCoppaStatus(applicationContext, it)
        }
    }

    private fun updateHasUserConsent(
        sdk: a_2,
        applicationContext: Context,
        hasUserConsent: Boolean
    ) {
        // The SDK takes an int flag: true maps to 1 and false maps to 0.
        sdk.setConsentStatus(applicationContext, if (hasUserConsent) 1 else 0)
    }

    /**
     * A missing vendor id or a null TCF answer leaves consent unset. For example, vendor id 5 with
     * no TCF answer logs "Setting setHasUserConsent of vendorId: 5" with no value.
     */
    private fun updateWithConsentResolver(sdk: a_2, applicationContext: Context) {
        val logMessage = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.tcfVendorId?.let { tcfVendorId ->
            logMessage.append(" $tcfVendorId")
            ConsentUtils.hasTcConsent(tcfVendorId)?.let { tcfHasConsent ->
                logMessage.append(" with value: $tcfHasConsent")
                updateHasUserConsent(sdk, applicationContext, tcfHasConsent)
            }
        }
        // Logged on every path, so the debug output shows how far the lookup got.
        XMediatorLogger.debug(Category.mintegral) { logMessage.toString() }
    }

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // A parsing error is returned as-is, before the SDK is touched.
        return when (val loadParams = MintegralLoadParams.createFrom(params)) {
            is Either.Error -> loadParams.error.error()
            is Either.Success -> {
                val params = loadParams.value
                val applicationContext = application.applicationContext
                val sdk = MBridgeSDKFactory.getMBridgeSDK()
                // Reapplied for each adapter, so this load's child-directed value reaches the SDK
                // even if it differs from the value used at init.
                setupIsChildDirected(applicationContext, sdk, params.consent)
                // The second argument is false here and true in createRewardedAdapter; apart from
                // that, the two factory paths differ only in the adapter class they build.
                val customAdapter = customAdapterFactory.create(params, false)
                val adapter = MintegralInterstitialAdapter(params, activityWeakReference, customAdapter)
                adapter.success()
            }
        }
    }

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        return when (val loadParams = MintegralLoadParams.createFrom(params)) {
            is Either.Error -> loadParams.error.error()
            is Either.Success -> {
                val params = loadParams.value
                val applicationContext = application.applicationContext
                val sdk = MBridgeSDKFactory.getMBridgeSDK()
                setupIsChildDirected(applicationContext, sdk, params.consent)
                val customAdapter = customAdapterFactory.create(params, true)
                val adapter = MintegralRewardedAdapter(params, activityWeakReference, customAdapter)
                adapter.success()
            }
        }
    }

    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        return createServerBidderAdapter().success()
    }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        return when (val initParams = MintegralInitParams.createFrom(params)) {
            is Either.Error -> initParams.error.error()
            is Either.Success -> {
                val initData = initParams.value
                // wrapCallback turns the SDK's listener into a suspend result: the init call
                // starts on the main dispatcher and the caller resumes when the callback passes
                // its result to the continuation.
                wrapCallback(Dispatchers.Main) { continuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
                    initMintegral(
                        initData,
                        applicationContext
                    ) { result -> continuation.resume(result) }
                }
            }
        }
    }

    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Checked before parsing, so no params are read until an init has succeeded; after a
        // failed init the flag is false again.
        if (!isInitialized.get()) {
            return AdapterLoadError.Initialization.error()
        }

        return when (val loadParams = MintegralInitParams.createFrom(params)) {
            is Either.Error -> loadParams.error.error()
            is Either.Success -> {
                // The answer for these params comes from the SingleInit record written in
                // onInitSuccess.
                initOrchestrator.isInitializedFor(loadParams.value)
            }
        }
    }
}
