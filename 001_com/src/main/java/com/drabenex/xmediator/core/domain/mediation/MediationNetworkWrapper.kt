/*
 * Wraps one ad network for the core. initIfRequired starts it under a mutex and a timeout, on the
 * main dispatcher, with consent merged into the partner params. Each successful init's duration is
 * recorded in stats. The three create methods build banner, interstitial or rewarded adapters on
 * the main dispatcher with consent added to their params. They return UnsupportedType when the
 * network is not a MediationNetwork. Consent is read from the repository on every call, so each
 * init or adapter gets the current values.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.addConsentInformation
import com.drabenex.xmediator.core.domain.consent.putConsent
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeControl
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitPartner
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One network as the core uses it: initialised once (on the main thread, within a timeout, with the
 * consent in its params), then asked for adapters with the consent in their params. A network that
 * is not a MediationNetwork has no adapters: UnsupportedType.
 */
internal class MediationNetworkWrapper(
    val initializableNetwork: InitializableNetwork,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
) {
    /**
     * The mutex serialises concurrent initIfRequired calls. A caller that waited behind a
     * successful init finds initialized true and returns success without starting the network
     * again.
     */
    private val mutex = Mutex()
    private var initialized = false

    /**
     * Initialises the network unless an earlier call did; a failed or timed-out init is tried again
     * by the next call.
     */
    suspend fun initIfRequired(
        partner: InitPartner,
        application: Application,
        activity: WeakReference<Activity>,
        initTimeout: Long = DEFAULT_INIT_TIMEOUT_MILLIS,
    ): Either<AdapterLoadError, Unit> = mutex.withLock {
        if (initialized) return@withLock success(Unit)
        // Consent, when the repository has any, is merged into the partner's params. When it gives
        // null, the partner's own params are used unchanged.
        val params = consentRepository.get()?.let { partner.addConsentInformation(it) }?.params ?: partner.params
        val start = timeProvider.nowInMilliseconds()
        // The init is bounded by initTimeout, 5000 ms unless given. AdapterLoadError.InitTimeout
        // is the error handed to TimeControl for that case.
        val result = TimeControl(Duration.fromMilliseconds(initTimeout), timeProvider).run(AdapterLoadError.InitTimeout) {
            withContext(coroutineDispatchers.main) { initializableNetwork.initialize(params, application, activity) }
        }
        if (result is Either.Success) {
            initialized = true
            // The recorded duration runs from start to now, so a start at 1000 and a finish at
            // 1800 records 800 ms for this partner.
            statsRepository.addInitializedNetwork(partner.name, timeProvider.nowInMilliseconds() - start)
        } else {
            // initialized stays false after a failure, so the next call tries the init again.
            XMediatorLogger.warning { "(MediationNetworkWrapper) ${partner.name} init failed: $result" }
        }
        result
    }

    suspend fun createBannerAdapter(
        size: Banner.Size,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> = network()?.run {
        // The public banner size is converted to the adapter's BannerSize. The params get the
        // current consent before the network builds the adapter.
        withContext(coroutineDispatchers.main) { createBannerAdapter(BannerSize.from(size), withConsent(params), application, activity) }
    } ?: error(AdapterLoadError.UnsupportedType)

    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> = network()?.run {
        withContext(coroutineDispatchers.main) { createInterstitialAdapter(withConsent(params), application, activity) }
    } ?: error(AdapterLoadError.UnsupportedType)

    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> = network()?.run {
        withContext(coroutineDispatchers.main) { createRewardedAdapter(withConsent(params), application, activity) }
    } ?: error(AdapterLoadError.UnsupportedType)

    /**
     * The cast fails for a network that can only be initialised, which is what turns the create
     * methods into UnsupportedType.
     */
    private fun network(): MediationNetwork? = initializableNetwork as? MediationNetwork

    /**
     * With no consent the params pass through as given. Otherwise putConsent adds the consent
     * values to them.
     */
    private suspend fun withConsent(params: Map<String, Any>): Map<String, Any> =
        consentRepository.get()?.let { params.putConsent(it) } ?: params

    private companion object {
        const val DEFAULT_INIT_TIMEOUT_MILLIS = 5000L
    }
}
