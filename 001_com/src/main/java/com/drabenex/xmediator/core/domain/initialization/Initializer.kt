package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.di.xMediatorDataStore
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.toInitClientBidderPartner
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * XMediatorSdk.initialize: asks the backend for the app's configuration (POST xmediator/init,
 * which also stores the toggles), applies it (local logs, timeouts, session time, remote config,
 * strict mode), starts error tracking (crash and ANR handlers; the reports of earlier runs are sent)
 * and remote logging as the toggles allow, starts the fullscreen ad buffer, on a test device shows
 * the debugging suite's launch button on the activity for a few seconds, tells initCallback, then
 * starts the partners marked for early init and tells mediationCallback how each went. Callbacks run
 * on the main thread.
 */
internal class Initializer {
    private val dispatchers = DIComponent.coroutineDispatchers
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    /** One core for both public APIs: the callbacks of the starts that came while one was under way. */
    private val waiting = mutableMapOf<DIComponent.Graph, MutableList<(InitResult) -> Unit>>()

    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings,
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit,
    ) {
        val application = activity.application
        val graph = DIComponent.attach(application, appKey)
        XMediatorLogger.info(Category.init) { "Initializing $appKey with $initSettings" }
        scope.launch {
            // A start under way for this app and key is not repeated: it hands on its result.
            waiting[graph]?.let { return@launch it.plusAssign(initCallback) }
            val callbacks = mutableListOf(initCallback).also { waiting[graph] = it }
            val done = { result: InitResult -> waiting.remove(graph); callbacks.forEach { it(result) } }
            if (XMediatorToggles.devicePropertiesEnabled) DeviceProperties.initialize(application)
            DIComponent.consentRepository.attach(application.xMediatorDataStore)
            // Made now, so the CMP's stored values are read by the time partners start and screens open.
            graph.consentResolver
            graph.localLogsService.init()
            launch { AppLifecycleLogger().subscribeToLifecycleEvents() }
            val request = withContext(dispatchers.IO) {
                InitializationRequest(
                    graph.appDetails,
                    graph.sessionParamsRepository.getSessionId(),
                    graph.deviceProvider.get(),
                    DIComponent.userPropertiesServiceExternal.allProperties,
                )
            }
            when (val result = withContext(dispatchers.IO) { graph.initializationRepository.find(request) }) {
                is Either.Error -> {
                    XMediatorLogger.error(Category.init) { "Initialization failed: ${result.error}" }
                    graph.initFailed = true
                    done(InitResult.Failure(result.error))
                }
                is Either.Success -> {
                    apply(graph, result.value)
                    result.value.bufferConfiguration?.let {
                        graph.adBufferService.start(false, false, WeakReference(activity), it)
                    }
                    if (result.value.isTestDevice || XMediatorToggles.forceTestDevice) {
                        FloatingButton().showIn(activity) { DebuggingSuiteActivity.launch(activity) }
                    }
                    done(InitResult.Success)
                    mediationCallback(MediationResult(initPartners(graph, result.value.partners, activity)))
                }
            }
        }
    }

    private suspend fun apply(graph: DIComponent.Graph, response: InitResponse) {
        graph.localLogsService.update(response)
        response.initParams?.let { graph.sessionParamsRepository.saveInitParams(it) }
        graph.sessionManager.updateInactiveSessionTime(response.inactiveSessionTime)
        graph.statsRepository.initLocalStore()
        withContext(dispatchers.IO) { graph.remoteConfigRepository.save(response.remoteConfig) }
        if (XMediatorToggles.detectStrictModeViolationsEnabled) graph.strictModeService.initialize()
        graph.startErrorTracking()
        scope.launch(dispatchers.IO) { graph.errorReportsSender.send() }
        if (!XMediatorToggles.isRemoteLoggingDisabled) startRemoteLogging(graph)
        graph.partners = response.partners
        graph.initialized = true
        XMediatorLogger.info(Category.init) { "Initialized with partners ${response.partners.map { it.name }}" }
    }

    private fun startRemoteLogging(graph: DIComponent.Graph) = with(graph.remoteLoggingAppender) {
        XMediatorLogger.addLoggingAppender(this)
        // Made anew with each session, so the lines carry the current session id.
        val metadata = object : SessionChangeObserver {
            override fun sessionChanged() = setMetadata(Metadata(with(graph.appDetails) {
                mapOf(
                    "session_id" to graph.sessionParamsRepository.getSessionId(),
                    "sdk_version" to sdkVersion,
                    "platform" to platform,
                    "bundle_id" to bundleId,
                    "app_version" to appVersion,
                )
            }))
        }
        graph.sessionManager.addSessionChangeObserver(metadata.apply { sessionChanged() })
        update()
    }

    private suspend fun initPartners(graph: DIComponent.Graph, partners: List<Partner>, activity: Activity): List<NetworkInitResult> =
        partners.filter { it.earlyInit }.map { partner ->
            scope.async {
                val initPartner = if (partner.mode == PartnerMode.CLIENT_BIDDING) partner.toInitClientBidderPartner() else partner.toInitPartner()
                val result = when (val wrapper = graph.wrapperProvider.get(partner.classname)) {
                    is Either.Error -> wrapper
                    is Either.Success -> wrapper.value.initIfRequired(initPartner, graph.application, WeakReference(activity), partner.initTimeout)
                }
                when (result) {
                    is Either.Success -> NetworkInitResult.Success(partner.name)
                    is Either.Error -> NetworkInitResult.Failure(partner.name, result.error.toInstanceError())
                }
            }
        }.awaitAll()
}
