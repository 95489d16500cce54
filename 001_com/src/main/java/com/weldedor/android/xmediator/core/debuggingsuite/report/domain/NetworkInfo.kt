package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/**
 * The integration report's adapters section: the SDK's initialization failed, has not happened,
 * or gave these adapters.
 */
internal sealed class NetworkInfo {
    object Failed : NetworkInfo()

    object SdkNotInitialized : NetworkInfo()

    data class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>,
    ) : NetworkInfo() {
        fun hasNoAdapters(): Boolean = successAdapters.isEmpty() && missingAdapters.isEmpty()
    }
}
