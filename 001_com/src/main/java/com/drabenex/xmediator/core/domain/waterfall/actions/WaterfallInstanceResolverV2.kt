/*
 * Runs ad adapter instances one at a time in list order. It stops at the first success or when the
 * list runs out, and hands the collected results to a suspended caller. resolve sets up the shared
 * helper and scope. loadNext takes the next configuration, marks it current and launches its
 * loader, which reports back through onSuccess, onFailure or onTimeout. Those either start the
 * next instance or finish the run. The finished flag, checked and set under lock, lets only the
 * first finishing path reach returnResult. stop ends a run early and records the current instance
 * as unused.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * A single resolver keeps the state of one run in its fields, and resolve resets them each time it
 * is called.
 */
internal class WaterfallInstanceResolverV2(
    private val timeProvider: TimeProvider,
    private val uuid: String,
    private val adapterLoaderFactory: AdapterLoaderFactory,
) : WaterfallInstanceResolver, AdapterResultListener {

    /**
     * Assigned inside wrapCallback before any load is launched, so every callback that finishes
     * the run can resume it.
     */
    private lateinit var continuation: SafeContinuation<WaterfallInstancesResult>
    private lateinit var coroutineScope: CoroutineScope
    private var finished = false
    /**
     * When its successAdapterResult has the same id as the instance about to load, that success is
     * reported again instead of loading the adapter.
     */
    private var previousResults: WaterfallInstancesResult? = null
    private lateinit var waterfallData: WaterfallResolverHelper
    private val lock = Any()
    /**
     * Only used in log lines; resolve copies it from the waterfall.
     */
    private var lifecycleId: String = ""

    private fun createWaterfallData(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>
    ) {
        waterfallData = WaterfallResolverHelper(waterfall, instances.toMutableList())
    }

    /**
     * With the toggle on and a network selected, keeps only instances whose name equals it. For
     * example, selection "A" over instances A, B, A keeps both A entries. A null or blank
     * identifier keeps the full list.
     */
    private suspend fun filterLiveTestingInstances(instances: List<WaterfallAdapterConfiguration>): List<WaterfallAdapterConfiguration> {
        val identifier =
            if (XMediatorToggles.liveTestingEnabled) DIComponent.getSelectedNetwork.execute() else null
        return if (identifier.isNullOrBlank()) {
            instances
        } else {
            instances.filter {
                it.name == identifier
            }
        }
    }

    /**
     * Suspends until this instance's loader job completes. The loader reports its outcome to this
     * object's listener methods, not through a return value.
     */
    private suspend fun loadInstance(configuration: WaterfallAdapterConfiguration) {

        val adapterLoader = adapterLoaderFactory.createAdapterLoader()

        val job: Job = coroutineScope.launch {
            adapterLoader.loadWithListener(configuration, this@WaterfallInstanceResolverV2)
        }

        // Only a cancelled job destroys its adapter, such as one cancelled by terminateLoaders. A
        // normal completion leaves the adapter alone.
        job.invokeOnCompletion {
            if (it is CancellationException) {
                coroutineScope.launch {
                    adapterLoader.destroy()
                }
            }
        }

        // Registered by configuration id so removeLoader and terminateLoaders can find and cancel
        // the job.
        waterfallData.loaders[configuration.id] = job

        job.join()
    }

    private suspend fun loadNext() {

        val currentInstanceReference = waterfallData.currentInstance
        // Throws on an empty list, which is why every caller first checks that instances is not
        // empty.
        val nextAdapterConfiguration = waterfallData.instances.removeFirst()
        val nextTime = timeProvider.nowInMilliseconds()

        currentInstanceReference.set(CurrentInstance(nextAdapterConfiguration, nextTime))
        val currentInstance = waterfallData.currentInstance.get()

        if (currentInstance != null) {
            val cachedAdapter =
                previousResults?.successAdapterResult
            if (cachedAdapter != null) {
                // A cached success for this same id finishes the run at once through onSuccess.
                if (currentInstance.configuration.id == cachedAdapter.config.id) {
                    onSuccess(cachedAdapter)
                    // Do not remove the return since onSuccess does not start a new coroutine, and loadInstance must not be called
                    return
                }
            }
            loadInstance(currentInstance.configuration)
        }
    }

    private fun loadNextOnFailure() {
        // Runs loadNext in a new coroutine instead of directly inside the callback that called it.
        coroutineScope.launch {
            loadNext()
        }
    }

    private fun returnResult() {
        // Cancels the outstanding loader jobs before resuming the caller with the helper's
        // collected results.
        terminateLoaders()
        continuation.resume(waterfallData.toWaterfallInstancesResult())
    }

    private fun stopCurrentInstance() {
        val currentInstance = waterfallData.currentInstance.get()
        if (currentInstance != null) {
            waterfallData.results.add(
                InternalInstanceResult.Unused(currentInstance.configuration.toInstanceInformation())
            )
        }
        // Clearing the current instance means a late failure from it no longer passes onFailure's
        // id check.
        waterfallData.currentInstance.set(null)
    }

    private fun terminateLoaders() {
        for (entry in waterfallData.loaders) {
            entry.value.cancel()
        }
        waterfallData.loaders.clear()
    }

    override fun onFailure(failure: AdapterLoadResult.Failure) {
        XMediatorLogger.debug(Category.waterfall) { "(lid:($lifecycleId) ($uuid) ${failure.config.name} instance failed after ${failure.latency} ms: ${failure.adapterLoadError}" }
        synchronized(lock) {
            // Failures from an instance that is no longer current are ignored. A failure of the
            // last remaining instance ends the run.
            if (!finished && waterfallData.currentInstance.get()?.configuration?.id == failure.config.id) {
                waterfallData.addFailureResult(failure)
                waterfallData.removeLoader(failure.config)
                if (waterfallData.instances.isEmpty()) {
                    finished = true
                    returnResult()
                } else {
                    loadNextOnFailure()
                }
            }
        }
    }

    override fun onSuccess(success: AdapterLoadResult.Success) {
        XMediatorLogger.info(Category.waterfall) { "(lid:($lifecycleId) ($uuid) ${success.config.name} instance success after ${success.latency} ms. CPM: ${success.config.ecpm}" }
        XMediatorLogger.debug(Category.waterfall) { "(lid:($lifecycleId) ($uuid) ${success.config.name} creativeId: ${success.creativeId}" }
        synchronized(lock) {
            // No id check here, so the first success from any loader wins. Later successes return
            // without recording anything.
            if (finished) return
            finished = true
        }
        waterfallData.addSuccessResult(
            success,
            timeProvider.nowInMilliseconds()
        )
        waterfallData.removeLoader(success.config)
        returnResult()
    }

    override fun onTimeout(failure: AdapterLoadResult.Failure) {
        // Unlike onFailure, a timeout is recorded without comparing it to the current instance.
        synchronized(lock) {
            if (!finished) {
                waterfallData.addFailureResult(failure)
                if (waterfallData.instances.isEmpty()) {
                    finished = true
                    returnResult()
                } else {
                    loadNextOnFailure()
                }
            }
        }
    }

    override suspend fun resolve(
        waterfall: Waterfall,
        instances: List<WaterfallAdapterConfiguration>,
        previousResults: WaterfallInstancesResult,
    ): WaterfallInstancesResult {
        // Built from the caller's context, so loader jobs run inside the caller's coroutine
        // context.
        coroutineScope = CoroutineScope(coroutineContext)
        val liveTestingInstances = filterLiveTestingInstances(instances)
        lifecycleId = waterfall.lifecycleId
        createWaterfallData(waterfall, liveTestingInstances)
        finished = false
        this.previousResults = previousResults

        return wrapCallback(coroutineContext) { continuation ->
            this.continuation = continuation
            // If filtering leaves no instances, the run finishes immediately with whatever the
            // helper holds.
            if (waterfallData.instances.isEmpty()) {
                finished = true
                returnResult()
            } else {
                coroutineScope.launch {
                    loadNext()
                }
            }
        }
    }

    /**
     * Always returns an empty result. The real results reach the caller suspended in resolve.
     * Before the first resolve, or after a run has finished, it does nothing.
     */
    override fun stop(): WaterfallInstancesResult {
        if (!::waterfallData.isInitialized) return WaterfallInstancesResult(emptyList())
        synchronized(lock) {
            if (finished) return WaterfallInstancesResult(emptyList())
            finished = true
        }
        stopCurrentInstance()
        returnResult()
        return WaterfallInstancesResult(emptyList())
    }
}
