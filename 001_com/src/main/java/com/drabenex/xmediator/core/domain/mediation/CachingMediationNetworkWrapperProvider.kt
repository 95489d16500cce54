/*
 * Lazily builds one MediationNetworkWrapper per network name and caches it, so later lookups reuse
 * the same instance. get runs entirely under a coroutine Mutex, so two concurrent callers for the
 * same name cannot both miss the cache and create two wrappers. On a miss it resolves the network
 * through InitializableNetworkProvider, wraps it via MediationNetworkWrapperFactory and stores it.
 * A resolution error is returned unchanged and nothing is cached, so a later call tries again.
 */
package com.drabenex.xmediator.core.domain.mediation

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class CachingMediationNetworkWrapperProvider(
    private val initializableNetworkProvider: InitializableNetworkProvider,
    private val mediationNetworkWrapperFactory: MediationNetworkWrapperFactory,
) {

    private val mutex = Mutex()
    /**
     * Read and written only inside the mutex, which is why a plain HashMap is used.
     */
    private val wrappers = HashMap<String, MediationNetworkWrapper>()

    suspend fun get(networkName: String): Either<AdapterLoadError, MediationNetworkWrapper> = mutex.withLock {
        if (hasWrapper(networkName))
            getCachedWrapper(networkName)
        else
            when (val created = createWrapper(networkName)) {
                is Either.Error -> created.error.error()
                is Either.Success -> when (val stored = storeWrapper(networkName, created.value)) {
                    is Either.Error -> stored.error.error()
                    is Either.Success -> created.value.success()
                }
            }
    }

    private fun hasWrapper(networkName: String) = wrappers.containsKey(networkName)

    /**
     * The !! holds because get calls hasWrapper first under the same lock.
     */
    private fun getCachedWrapper(networkName: String) = wrappers[networkName]!!.success()

    private fun createWrapper(networkName: String): Either<AdapterLoadError, MediationNetworkWrapper> =
        when (val network = initializableNetworkProvider.get(networkName)) {
            is Either.Error -> network.error.error()
            is Either.Success -> mediationNetworkWrapperFactory.createFrom(network.value).success()
        }

    private fun storeWrapper(networkName: String, wrapper: MediationNetworkWrapper): Either<AdapterLoadError, Unit> {
        wrappers[networkName] = wrapper
        return Unit.success()
    }

}
