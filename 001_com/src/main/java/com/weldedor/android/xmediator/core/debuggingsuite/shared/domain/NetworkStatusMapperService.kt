package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

/**
 * The status of each of the given partners' adapters.
 */
internal interface NetworkStatusMapperService {
    suspend fun toNetworksStatus(partners: List<Partner>): List<NetworkStatus>
}
