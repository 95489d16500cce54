/*
 * Starts both report lookups on the IO dispatcher as soon as it is constructed and keeps their
 * results in Deferreds. Every collector of getAppInfoUI or getNetworkInfo, and every share,
 * therefore gets the same values without recomputing them. onShareClicked combines the two results
 * into a ShareInfo and emits it on shareInfo. onCleared cancels the scope, after which pending
 * awaits end with cancellation and no further shares are emitted.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.presentation

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.infrastructure.datastore.DataStoreConsentRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * Builds the report once, off the main thread, from the app's SDK graph (null before any
 * initialization): the app's details, and the adapters of the partners of a successful init.
 */
internal class IntegrationReportPresenter(
    private val graph: DIComponent.Graph?,
    private val consentRepository: DataStoreConsentRepository,
    dispatchers: CoroutineDispatchers,
) : IntegrationReportContract {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.IO)
    private val appInfo = scope.async { appInfo() }
    private val networkInfo = scope.async { networkInfo() }
    /**
     * An extraBufferCapacity of 1 lets emit return without waiting for a slow collector while one
     * share is pending. With no collector at all, the share is dropped, since a shared flow
     * without replay keeps nothing for later subscribers.
     */
    private val shareInfo = MutableSharedFlow<ShareInfo>(extraBufferCapacity = 1)

    override fun getAppInfoUI(): Flow<AppInfoUI> = flow { emit(appInfo.await()) }

    override fun getShareInfo(): Flow<ShareInfo> = shareInfo

    override fun getNetworkInfo(): Flow<NetworkInfo> = flow { emit(networkInfo.await()) }

    override fun onShareClicked() {
        scope.launch {
            val app = appInfo.await()
            // A failed or not-initialized report shares empty adapter lists instead of failing.
            val networks = networkInfo.await() as? NetworkInfo.Success
            shareInfo.emit(
                ShareInfo(
                    app.appKey, app.sdkVersion, app.appVersion, app.bundleId, app.ifa, app.xIfa, app.consentInformation,
                    networks?.successAdapters.orEmpty(), networks?.missingAdapters.orEmpty(),
                )
            )
        }
    }

    override fun onCleared() = scope.cancel()

    private suspend fun appInfo(): AppInfoUI {
        val consent = consentRepository.sync
        // Without a graph, only the SDK version is known, but the consent values are still read.
        val graph = graph ?: return AppInfoUI(null, DIComponent.SDK_VERSION, null, null, null, null, consent)
        val device = graph.deviceProvider.get()
        return with(graph.appDetails) { AppInfoUI(appKey, sdkVersion, appVersion, bundleId, device.ifa, device.xifa, consent) }
    }

    private suspend fun networkInfo(): NetworkInfo = when {
        graph?.initialized == true -> graph.networkStatusMapperService.toNetworksStatus(graph.partners).let { statuses ->
            NetworkInfo.Success(
                statuses.filterIsInstance<NetworkStatus.Successful>(),
                statuses.filterIsInstance<NetworkStatus.MissingAdapter>(),
            )
        }
        graph?.initFailed == true -> NetworkInfo.Failed
        else -> NetworkInfo.SdkNotInitialized
    }
}
