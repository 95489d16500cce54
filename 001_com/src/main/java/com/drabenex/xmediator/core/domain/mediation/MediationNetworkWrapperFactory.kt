/*
 * Builds MediationNetworkWrapper instances for CachingMediationNetworkWrapperProvider. It hands
 * each one the given network together with the dispatchers, stats repository, consent repository
 * and time provider it was constructed with, so callers only supply the network.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal class MediationNetworkWrapperFactory(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val statsRepository: StatsRepository,
    private val consentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
) {

    /**
     * Returns a new wrapper on every call; caching is left to the caller.
     */
    fun createFrom(initializableNetwork: InitializableNetwork) =
        MediationNetworkWrapper(
            initializableNetwork,
            coroutineDispatchers,
            statsRepository,
            consentRepository,
            timeProvider
        )

}
