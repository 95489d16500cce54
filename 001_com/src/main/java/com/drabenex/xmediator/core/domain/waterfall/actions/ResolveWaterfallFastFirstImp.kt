/*
 * Resolves an ad waterfall for one placement and tries a list of fast-impression instances before
 * the regular list. resolveFFI fetches the waterfall from the repository and then resolves it. If
 * the fast list fills, the caller gets that ad at once, and a background coroutine keeps loading
 * the regular list. Whatever that coroutine finds updates the same WaterfallLoaded object in
 * place. State shared between passes and calls lives in previousSuccess, loadedWaterfall and
 * resolveJob. consumed() only has work to do after resolveFFI has launched that background job and
 * the job is still running.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.stats.StatsWaterfallResult
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.request.getImpressionTimeout
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResolveWaterfallResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallConsumedListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves both the waterfall resolver interface and the consumed callback. Only resolveFFI produces
 * a waterfall; invoke always fails.
 */
internal class ResolveWaterfallFastFirstImp(
    internal val placementId: String,
    private val waterfallRequestFactory: WaterfallRequestFactory,
    private val repository: WaterfallRepository,
    private val adapterLoaderFactory: AdapterLoaderFactory,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    internal val uuid: String,
    private val notifierService: LoadResultNotifier,
    private val shouldPopulateExtras: Boolean,
    private val adType: AdType,
    private val instanceResolver: WaterfallInstanceResolver = WaterfallInstanceResolverV2(
        timeProvider = timeProvider,
        uuid = uuid,
        adapterLoaderFactory = adapterLoaderFactory,
    ),
    internal val notifierEcpmService: NotifiedEcpmService,
) : ResolveWaterfallInterface, WaterfallConsumedListener {

    /**
     * Set only when the fast pass fills. The background job and consumed() reach the object the
     * caller was given through this field and call update on it.
     */
    internal var loadedWaterfall: WaterfallLoaded? = null
    /**
     * Carried from one resolveInstances pass to the next of a resolve, so the basic pass sees what
     * the fast pass loaded. It is replaced only by a success that has both a loadable and a config.
     */
    private var previousSuccess: PreviousSuccessInstance? = null
    /**
     * Holds the background regular-list pass launched after a fast fill; consumed() cancels it
     * while it is still active.
     */
    private var resolveJob: Job? = null
    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so later launches still
     * run.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.IO)

    /**
     * Fetches the waterfall with the current ad stats as request parameters, then resolves it. A
     * repository failure is returned as the error without resolving anything.
     */
    override suspend fun resolveFFI(
        bidResult: BidResult,
        mediationExtras: CustomProperties,
    ): Either<WaterfallFailure, WaterfallLoaded> {
        // Cleared so that a success from an earlier resolve is never handed to this resolve's
        // first pass.
        previousSuccess = null
        // Counted before the fetch, so requests that fail to fetch are counted too.
        statsRepository.incrementRequestCount(placementId)
        return when (val result = fetchWaterfallConfigurations(
            bidResult = bidResult,
            mediationExtras = mediationExtras,
            adStats = statsRepository.getAdStats(placementId, adType)
        )) {
            is Either.Success -> resolveWaterfall(
                waterfall = result.value,
                customProperties = mediationExtras
            )
            is Either.Error -> error(result.error)
        }
    }

    /**
     * Builds the request and queries the repository on the IO dispatcher. It converts the
     * repository's error into WaterfallFailure.RequestError.
     */
    private suspend fun fetchWaterfallConfigurations(
        bidResult: BidResult,
        mediationExtras: CustomProperties,
        adStats: Map<String, Any>,
    ): Either<WaterfallFailure.RequestError, Waterfall> {
        return withContext(dispatchers.IO) {
            buildRequest(
                bidResult = bidResult,
                mediationExtras = mediationExtras,
                adStats = adStats
            )
                .let {
                    // The timer starts after the request is built, so the recorded latency covers
                    // only repository.find.
                    val startTime: Long = timeProvider.nowInMilliseconds()
                    repository.find(it).apply {
                        // This sits inside apply, so it runs for both success and error results of
                        // find.
                        statsRepository.addRequestRoundTripLatency(
                            timeProvider.nowInMilliseconds() - startTime
                        )
                    }
                }
                .let { result ->
                    when (result) {
                        is Either.Error -> error(WaterfallFailure.RequestError(result.error))
                        is Either.Success -> success(result.value)
                    }
                }
        }
    }

    /**
     * Logs the waterfall's contents, then runs the resolution on the computation dispatcher.
     */
    private suspend fun resolveWaterfall(
        waterfall: Waterfall,
        customProperties: CustomProperties,
    ): Either<WaterfallFailure, WaterfallLoaded> =
        withContext(dispatchers.computation) {
            XMediatorLogger.info(Category.waterfall) { "(lid:${waterfall.lifecycleId}) ($uuid) Starting waterfall ${waterfall.id} with ${waterfall.instances.size} instances${if (waterfall.fastImpressionInstances != null) "and ${waterfall.fastImpressionInstances!!.size} fast instances" else ""}" }
            XMediatorLogger.debug(Category.waterfall) { "(lid:${waterfall.lifecycleId}) ($uuid) Waterfall instances [ ${waterfall.instances.joinToString(", ") { it.name }} ]" }
            if (waterfall.fastImpressionInstances != null)
                XMediatorLogger.debug(Category.waterfall) { "(lid:${waterfall.lifecycleId}) ($uuid) Waterfall fast impression instances [ ${waterfall.fastImpressionInstances!!.joinToString(", ") { it.name }} ]" }

            resolveAllInstances(
                waterfall = waterfall,
                customProperties = customProperties,
            )
        }

    /**
     * Picks one of three flows: the regular list alone, a fast fill followed by a background
     * regular pass, or a fast no-fill followed by an awaited regular pass. For example, with fast
     * [A] and regular [C, D], if A fills the caller gets A at once while C and D load in the
     * background.
     */
    private suspend fun resolveAllInstances(
        waterfall: Waterfall,
        customProperties: CustomProperties,
    ): Either<WaterfallFailure, WaterfallLoaded> {

        // An empty fast list is treated like a missing one, so only the regular list is resolved.
        val isFastWaterfallAvailable = !waterfall.fastImpressionInstances.isNullOrEmpty()

        return if (isFastWaterfallAvailable) {
            // Passing false here means this pass records no waterfall stats and is labelled FAST
            // in its extras.
            resolveInstances(
                instances = waterfall.fastImpressionInstances!!,
                waterfall = waterfall,
                customProperties = customProperties,
                shouldNotifyFillListener = false
            ).let { (loadResult, loadable) ->
                if (loadable == null) {
                    // If fast waterfall didn't fill, start basic waterfall
                    resolveInstances(
                        instances = waterfall.instances,
                        waterfall = waterfall,
                        customProperties = customProperties,
                        shouldNotifyFillListener = true
                    ).let { (basicResult, basicLoadable) ->
                        val loadResultToNotify = createInternalLoadResultToNotify(
                            result = basicResult,
                            instances = loadResult.instances,
                            fromType = WaterfallType.BASIC,
                            toType = WaterfallType.FAST,
                        )
                        // The notified result takes the regular pass's fields but the fast pass's
                        // instance list. It is sent once, before the success or NoFill result is
                        // returned.
                        notifyResult(loadResultToNotify)
                        if (basicLoadable != null)
                            success(
                                WaterfallLoaded(
                                    loadable = basicLoadable,
                                    loadResult = loadResultToNotify,
                                    consumedListener = this@ResolveWaterfallFastFirstImp
                                )
                            )
                        else
                            error(WaterfallFailure.NoFill(loadResultToNotify))
                    }
                } else {
                    // The object is stored in loadedWaterfall before the job is launched, because
                    // the job and consumed() update it only through that field. No result is
                    // notified here; notification comes when the background pass ends or on
                    // consumed().
                    WaterfallLoaded(
                        loadable = loadable,
                        loadResult = loadResult,
                        consumedListener = this@ResolveWaterfallFastFirstImp,
                    ).apply {
                        this@ResolveWaterfallFastFirstImp.loadedWaterfall = this
                    }.also {

                        // Launched in the class's own scope, so this function returns without
                        // waiting. By this point previousSuccess holds the fast fill, so the
                        // resolver is handed it as a success it already has.
                        resolveJob = coroutineScope.launch {
                            resolveInstances(
                                instances = waterfall.instances,
                                waterfall = waterfall,
                                customProperties = customProperties,
                                shouldNotifyFillListener = true
                            ).let { (updatedResult, updatedLoadable) ->
                                if (updatedLoadable != null) {
                                    // The regular pass produced a loadable: its result is combined
                                    // with the fast pass's instance list and replaces the ad in
                                    // the loaded waterfall.
                                    val loadResultToNotify = createInternalLoadResultToNotify(
                                        result = updatedResult,
                                        instances = loadResult.instances,
                                        fromType = WaterfallType.BASIC,
                                        toType = WaterfallType.FAST,
                                    )
                                    loadedWaterfall?.update(
                                        adapter = updatedLoadable,
                                        loadResult = loadResultToNotify
                                    )
                                    // Reports 0f when the combined result has no success entry.
                                    notifierEcpmService.notifiedUpdate(
                                        placementId = placementId,
                                        ecpm = loadResultToNotify.successResultOrNull()?.information?.ecpm ?: 0f
                                    )
                                    notifyResult(loadResultToNotify)
                                } else {
                                    // The regular pass did not fill: the fast result is kept with
                                    // the regular pass's instance list attached, and the fast
                                    // loadable is set again.
                                    val loadResultToNotify = createInternalLoadResultToNotify(
                                        result = loadResult,
                                        instances = updatedResult.instances,
                                        fromType = WaterfallType.FAST,
                                        toType = WaterfallType.BASIC,
                                    )
                                    notifyResult(loadResultToNotify)
                                    loadedWaterfall?.update(
                                        adapter = loadable,
                                        loadResult = loadResultToNotify
                                    )
                                }
                            }
                        }
                    }.let {
                        // Returns the object the background job may still update.
                        success(it)
                    }
                }
            }

        } else {
            // No fast list: a single regular pass, notified once, then returned as a success or as
            // NoFill carrying the same result.
            resolveInstances(
                instances = waterfall.instances,
                waterfall = waterfall,
                customProperties = customProperties,
                shouldNotifyFillListener = true
            ).let { (loadResult, loadable) ->
                notifyResult(loadResult)
                if (loadable != null) {
                    success(
                        WaterfallLoaded(
                            loadable = loadable,
                            loadResult = loadResult,
                            consumedListener = this@ResolveWaterfallFastFirstImp
                        )
                    )
                } else {
                    error(WaterfallFailure.NoFill(loadResult))
                }
            }
        }
    }

    /**
     * Copies every field of the result but replaces the instance list and the from/to type labels.
     */
    private fun createInternalLoadResultToNotify(
        result: InternalLoadResult,
        instances: List<InternalInstanceResult>,
        fromType: WaterfallType,
        toType: WaterfallType
    ) = result.copy(
        instances = instances,
        fromType = fromType,
        toType = toType,
    )


    /**
     * Runs one pass over the given instances and returns its load result together with the loaded
     * adapter, or null when nothing filled. As side effects it may record waterfall stats and
     * replace previousSuccess.
     */
    private suspend fun resolveInstances(
        instances: List<WaterfallAdapterConfiguration>,
        waterfall: Waterfall,
        customProperties: CustomProperties,
        shouldNotifyFillListener: Boolean
    ): Pair<InternalLoadResult, Loadable?> {
        val waterfallConfig = AtomicReference<WaterfallAdapterConfiguration>()
        val loadable = AtomicReference<Loadable>()
        // This map collects the tracking keys that become the pass's extras.
        val loadResult = AtomicReference(mutableMapOf<String, Any>())

        // Keys are written into the map that loadResult holds now, and the map is read back after
        // the resolver returns.
        val notifyParams = loadResult.get()
        // Long.MAX_VALUE is stored as -1. For example, a timeout of Long.MAX_VALUE is reported as
        // -1, while 3000 is reported as 3000.
        notifyParams["waterfall_confidence_timeout"] =
            waterfall.confidenceTimeout.takeIf { it != Long.MAX_VALUE } ?: -1L
        // Each stats key is renamed to its tracking key before it is added.
        notifyParams.putAll(toTrackStatKeys(statsRepository.getAdStats(placementId, adType)))

        // The resolver loads the instances in order; a success carried from the previous pass is
        // reused rather than loaded again.
        val instancesResult = instanceResolver.resolve(
            waterfall = waterfall,
            instances = instances,
            previousResults = WaterfallInstancesResult(
                internalInstancesResult = emptyList(),
                successAdapterResult = previousSuccess?.let {
                    // Latency is converted to whole milliseconds and creativeId is left null.
                    // previousSuccessResult is null when no earlier pass filled, for example on
                    // the first pass of a resolve.
                    AdapterLoadResult.Success(it.configuration, it.adapter, it.latency.inWholeMilliseconds, creativeId = null)
                }
            )
        )
        loadable.set(instancesResult.loadable)
        waterfallConfig.set(instancesResult.instanceSuccessConfiguration)
        val instanceResults = instancesResult.internalInstancesResult

        val firstSuccess = findFirstSuccess(instanceResults)

        // Stats are recorded only for the regular pass, and only from the first success in list
        // order.
        if (shouldNotifyFillListener && firstSuccess != null) {
            statsRepository.addWaterfallResult(
                StatsWaterfallResult(
                    placementId = placementId,
                    adType = adType.value,
                    network = firstSuccess.information.name,
                    ecpm = firstSuccess.information.ecpm,
                    latency = firstSuccess.latency.inWholeMilliseconds
                )
            )
        }

        // Runs on every pass, so a regular pass that fills replaces the success carried from the
        // fast pass.
        updatePreviousSuccess(instanceResults, loadable, waterfallConfig)

        // When extras are off this is empty. Otherwise the waterfall's own notifyParams are added
        // after the tracking keys, so their values win on duplicate keys.
        val mutableNotifyParams = if (shouldPopulateExtras) loadResult.get() + (waterfall.notifyParams ?: mutableMapOf()) else mutableMapOf<String, Any>()
        // The type label is added even when extras are disabled.
        val extras = mutableNotifyParams + ("waterfall_type" to (if(shouldNotifyFillListener) WaterfallType.BASIC else WaterfallType.FAST).name)

        // statsData is read again after any waterfall result recorded above.
        val internalLoadResult = InternalLoadResult(
            waterfallId = waterfall.id,
            instances = instanceResults,
            lifecycleId = waterfall.lifecycleId,
            extras = extras,
            statsData = statsRepository.getAdStats(placementId, adType),
            customProperties = customProperties,
            adExtras = waterfall.notifyParams,
            adConfiguration = AdConfiguration(
                autoRefresh = waterfall.autoRefresh,
                impressionTimeout = waterfallConfig.get().getImpressionTimeout()
            )
        )

        return internalLoadResult to loadable.get()
    }

    /**
     * previousSuccess changes only when there is a success and both the loadable and the
     * configuration are set. Otherwise the earlier value stays, so a regular pass with no fill
     * keeps the fast pass's success.
     */
    private fun updatePreviousSuccess(
        instanceResults: List<InternalInstanceResult>,
        loadable: AtomicReference<Loadable>,
        waterfallConfig: AtomicReference<WaterfallAdapterConfiguration>,
    ) {
        val firstSuccess = findFirstSuccess(instanceResults)
        if (firstSuccess != null) {
            val newLoadable = loadable.get()
            val config = waterfallConfig.get()

            if (newLoadable != null && config != null) {
                previousSuccess = PreviousSuccessInstance(
                    configuration = config,
                    adapter = newLoadable,
                    latency = firstSuccess.latency,
                )
            }
        }
    }

    /**
     * Returns the earliest success in list order, or null for an empty list or one with no
     * successes.
     */
    private fun findFirstSuccess(instanceResults: List<InternalInstanceResult>): InternalInstanceResult.Success? {
        return instanceResults.filterIsInstance<InternalInstanceResult.Success>().firstOrNull()
    }

    /**
     * If two stats keys map to the same tracking key, the later entry wins.
     */
    private fun toTrackStatKeys(map: Map<String, Any>) =
        map.entries.associate { AdStatsKeys.getTrackStatKey(it.key) to it.value }


    private fun notifyResult(result: InternalLoadResult) {
        notifierService.onLoadResult(result)
    }


    private suspend fun buildRequest(
        bidResult: BidResult,
        mediationExtras: CustomProperties,
        adStats: Map<String, Any>,
    ): WaterfallRequest =
        waterfallRequestFactory.build(
            bidResult = bidResult,
            customProperties = mediationExtras,
            params = adStats
        )

    /**
     * Always fails, because this resolver is only used through resolveFFI.
     */
    override suspend fun invoke(
        bidResult: BidResult,
        mediationExtras: CustomProperties
    ): Either<ResolveWaterfallResult.Failure, ResolveWaterfallResult.Success> {
        return error(
            ResolveWaterfallResult.Failure(HttpError.Unexpected("Unexpected flow FFI"))
        )
    }

    /**
     * Acts only while the background regular pass is still running; once that pass has finished,
     * it has already updated and notified, so nothing happens here.
     */
    override fun consumed() {
        resolveJob?.takeIf { it.isActive }?.let {
            it.cancel()
            resolveJob = null
            // Stopping the resolver returns the instance results gathered so far. These replace
            // the instance list in the loaded result, labelled FAST to BASIC.
            val list = instanceResolver.stop().internalInstancesResult
            loadedWaterfall?.let { loaded ->
                val loadResultToNotify = createInternalLoadResultToNotify(
                    result = loaded.mutableLoadResult,
                    instances = list,
                    fromType = WaterfallType.FAST,
                    toType = WaterfallType.BASIC
                )
                // Keeps the loadable already in use and swaps in only the updated load result
                // before notifying.
                loaded.update(
                    adapter = loaded.mutableLoadable,
                    loadResult = loadResultToNotify
                )
                notifyResult(loadResultToNotify)
            }
        }
    }
}
