package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow

/**
 * What the integration report shows, and its share action.
 */
internal interface IntegrationReportContract {
    fun getAppInfoUI(): Flow<AppInfoUI>

    fun getShareInfo(): Flow<ShareInfo>

    fun getNetworkInfo(): Flow<NetworkInfo>

    fun onShareClicked()

    fun onCleared()
}

/**
 * The app's details; null where the SDK does not know them yet.
 */
internal data class AppInfoUI(
    val appKey: String?,
    val sdkVersion: String?,
    val appVersion: String?,
    val bundleId: String?,
    val ifa: String?,
    val xIfa: String?,
    val consentInformation: ConsentInformation,
)
