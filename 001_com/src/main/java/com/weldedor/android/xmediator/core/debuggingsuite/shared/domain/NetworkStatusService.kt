package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

/**
 * The status of each partner the SDK was initialized with.
 */
internal interface NetworkStatusService {
    suspend fun getNetworksStatus(): List<NetworkStatus>
}
