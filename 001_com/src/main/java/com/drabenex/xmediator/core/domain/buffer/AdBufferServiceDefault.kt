/*
 * Runs the buffer on an IO-backed supervisor scope. start wires a TaskManager to two unlimited
 * channels: bufferEvents carries requests, results and lookups, and jobs carries loads. Worker
 * coroutines drain jobs into load and post each result back as an event. Callers reach the buffer
 * only through takeBuffered, which posts a GetAdBuffer event and waits on its Job. When that
 * returns null, they fall back to a direct load.
 */
package com.drabenex.xmediator.core.domain.buffer

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.utils.BidFactory
import com.drabenex.xmediator.core.domain.buffer.utils.ResolveWaterfallFactory
import com.drabenex.xmediator.core.domain.buffer.utils.logInfo
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.prebid.entities.toPrebiddingResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The fullscreen ad buffer. start loads each configured placement bufferSize times (lazy ones on
 * their first demand) with at most `parallelism` loads at once, refills a placement when an ad is
 * taken and retries a failed load with backoff (TaskManager). A caller gets a buffered ad, or the
 * ad still loading for it, and otherwise loads one on demand.
 */
internal class AdBufferServiceDefault(
    private val dispatchers: CoroutineDispatchers,
    private val application: Application,
) : AdBufferService {

    /**
     * SupervisorJob stops one failed worker or loader from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.IO)
    /**
     * Unlimited, so send never suspends. Job requests, load results and buffer lookups all travel
     * through it.
     */
    private val bufferEvents = Channel<BufferEvent>(Channel.UNLIMITED)
    /**
     * Set once by start. While it is false, takeBuffered returns null and every request loads on
     * demand.
     */
    private var started = false

    override fun start(
        test: Boolean,
        verbose: Boolean,
        activityWeakReference: WeakReference<Activity>,
        bufferConfiguration: BufferConfiguration,
    ) {
        // A second call, or a disabled buffer toggle, changes nothing.
        if (started || !XMediatorToggles.isBufferEnabled) return
        started = true
        // Lower priority values come first, both in the lazy list and in the order eager jobs are
        // sent.
        val placements = bufferConfiguration.placementsConfigurations.sortedBy { it.priority }
        val taskManager = TaskManager(RetryService(AppVisibilityState(), dispatchers), bufferEvents, dispatchers)
        val jobs = Channel<JobWorking>(Channel.UNLIMITED)
        // Starts parallelism workers that share one jobs channel, so parallelism 3 allows three
        // loads at once. A value of 0 or less still gives one worker.
        repeat(bufferConfiguration.concurrency.parallelism.coerceAtLeast(1)) {
            scope.launch {
                for (job in jobs) {
                    // Set before loading, so whoever holds this JobWorking can see that its load
                    // has begun.
                    job.working = true
                    val adBuffer = load(job.placement, activityWeakReference, test, verbose, CustomProperties(), buffered = true)
                    // The result goes back as an event rather than being stored here, so the
                    // buffer is updated by whoever drains bufferEvents.
                    bufferEvents.send(BufferEvent.ReceiveResults(adBuffer))
                }
            }
        }
        // Lazy placements are not loaded now. Each is listed bufferSize times, so a lazy placement
        // with bufferSize 2 adds two entries.
        taskManager.setLazyJobs(placements.filter { it.isLazyLoad }.flatMap { config -> List(config.bufferSize) { config.placement } })
        taskManager.run(jobs, bufferConfiguration.retry)
        logInfo { "Buffer started: ${placements.map { it.placement }}" }
        // Eager placements are queued from a coroutine, one ReceiveJob per buffered slot, so start
        // returns without waiting.
        scope.launch {
            placements.filter { !it.isLazyLoad }.forEach { config ->
                repeat(config.bufferSize) { bufferEvents.send(BufferEvent.ReceiveJob(config.placement)) }
            }
        }
    }

    override suspend fun getAdBuffered(
        placementId: String,
        adType: AdType,
        reference: WeakReference<Activity>,
        properties: CustomProperties,
        listener: LoadListener,
        test: Boolean,
        verbose: Boolean,
    ): Either<out WaterfallFailure, WaterfallLoaded> {
        val placement = Placement(adType, placementId)
        // A buffered or in-flight ad is used first. Otherwise a one-off load runs without a
        // notifier.
        val adBuffer = takeBuffered(placement) ?: load(placement, reference, test, verbose, properties, buffered = false)
        // The listener hears the prebidding result in both cases, before the waterfall result is
        // returned.
        listener.onPrebiddingFinished(adBuffer.bidResult.toPrebiddingResult())
        return adBuffer.waterfallResult
    }

    /**
     * The fallback load has no activity, no custom properties and false test and verbose flags.
     */
    override suspend fun getAdBuffered(placementId: String, adType: AdType): AdBuffer {
        val placement = Placement(adType, placementId)
        return takeBuffered(placement)
            ?: load(placement, WeakReference(null), test = false, verbose = false, CustomProperties(), buffered = false)
    }

    /**
     * The ad buffered for the placement, or the one loading when none is; null when the buffer has
     * none coming.
     */
    private suspend fun takeBuffered(placement: Placement): AdBuffer? {
        // Before start nothing is buffered, so callers go straight to load.
        if (!started) return null
        // A fresh Job acts as the completion signal. The handler fills adBufferResult and
        // completes the job, and join suspends until then.
        val event = BufferEvent.GetAdBuffer(placement, Job())
        bufferEvents.send(event)
        event.job.join()
        return event.adBufferResult
    }

    /**
     * Collects bids, then resolves the waterfall with them, tagging both with one fresh UUID.
     */
    private suspend fun load(
        placement: Placement,
        reference: WeakReference<Activity>,
        test: Boolean,
        verbose: Boolean,
        properties: CustomProperties,
        buffered: Boolean,
    ): AdBuffer {
        val uuid = UUID.randomUUID().toString()
        // Only buffered loads get a notifier. On-demand loads pass null to the waterfall.
        val notifier = if (buffered) {
            AdBufferLoadResultNotifier(DIComponent.createNotifierService(placement.placementId, placement.adType, uuid))
        } else {
            null
        }
        val bids = BidFactory.createBidsDefault(placement, uuid, application, reference).invoke()
        val resolveWaterfall = ResolveWaterfallFactory.createResolveWaterfall(
            placement, uuid, WeakReference<Activity?>(reference.get()), notifier, test, verbose
        )
        // When no waterfall resolver is created, the result is a RequestError failure instead of
        // an exception.
        val result = resolveWaterfall?.resolveFFI(bids, properties)
            ?: error(WaterfallFailure.RequestError(HttpError.Unexpected("XMediator is not initialized")))
        // Bids, placement, result and notifier travel together, so callers can report both the
        // prebidding and the waterfall outcome.
        return AdBuffer(bids, placement, result, notifier)
    }
}
