/*
 * Wraps another NetworkStatusMapperService with a one-entry cache keyed on the partner list, and
 * does its work on the IO dispatcher. On a cache miss it gathers extra statuses from every
 * NetworkStatusProvider, appends them after the wrapped mapper's statuses, and stores both the
 * result and the input partners. A later call with the same partners, in any order, returns the
 * stored list without calling the wrapped mapper or any provider.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusMapperService
import kotlinx.coroutines.withContext

internal class CacheNetworkStatusMapperService(
    private val networkStatusMapperService: NetworkStatusMapperService,
    private val networkStatusProviders: List<NetworkStatusProvider>,
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusMapperService {

    private var savedPartners: List<Partner> = emptyList()
    private var savedNetworkStatuses = emptyList<NetworkStatus>()

    override suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus> = withContext(coroutineDispatchers.IO) {
        if (areSaved(partners)) return@withContext savedNetworkStatuses

        val networksStatuses = createAdapterSourceNetworkStatuses(partners)
        val partnerNetworkStatuses = networkStatusMapperService.toNetworksStatus(partners)
        // The wrapped mapper's statuses come first and the provider statuses follow, in the order
        // the providers were given.
        val combinedNetworkStatuses = partnerNetworkStatuses + networksStatuses

        savedNetworkStatuses = combinedNetworkStatuses
        savedPartners = partners
        return@withContext savedNetworkStatuses
    }

    private suspend fun createAdapterSourceNetworkStatuses(partners: List<Partner>) =
        networkStatusProviders.map { provider ->
            provider.provideFor(partners)
        }.flatten()

    // Compares the partners with the cached ones regardless of order, counting duplicates.
    private fun areSaved(partners: List<Partner>): Boolean {
        if (savedPartners.size != partners.size) {
            return false
        }

        // Each saved partner removes one match from a copy, so the caller's list is left unchanged
        // and duplicates are counted; for example, saved [A, A, B] against [A, B, B] passes the
        // size check but fails on the second A.
        val partnersToCheck = partners.toMutableList()
        for (e in savedPartners) {
            val existed = partnersToCheck.remove(e)
            if (!existed) {
                return false
            }
        }

        return true
    }
}
