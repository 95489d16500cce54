package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.drabenex.xmediator.core.domain.buffer.utils.logDebug
import com.drabenex.xmediator.core.domain.buffer.utils.logInfo
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.pow

internal class TaskManager(
    private val retryService: RetryService,
    private val bufferEvents: Channel<BufferEvent>,
    dispatchers: CoroutineDispatchers,
) {

    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatchers.IO)

    private val adsBuffers = mutableMapOf<Placement, MutableList<AdBuffer>>()
    private val retriesByPlacement = mutableMapOf<Placement, Int>()
    private val requested = mutableMapOf<Placement, MutableList<JobWorking>>()
    private var lazyLoadsPlacements = mutableListOf<Placement>()

    private fun MutableMap<Placement, MutableList<AdBuffer>>.add(adBuffer: AdBuffer) {
        if (containsKey(adBuffer.placement)) {
            val adsBufferList = get(adBuffer.placement)
            adsBufferList?.add(adBuffer)
        } else {
            put(adBuffer.placement, mutableListOf(adBuffer))
        }
    }

    /**
     * The exponent is capped at retry.limit and the power is cut to a whole number before
     * multiplying. With 1000 ms, base 2 and limit 3, retry 5 waits 1000 * 2^3 = 8000 ms.
     */
    private fun calculateDelay(retry: Retry, retryNumber: Int): Long {
        return retry.initialDelayMillis * retry.base.toDouble()
            .pow(min(retry.limit, retryNumber)).toLong()
    }

    private suspend fun resolveGetAdBufferEvent(
        event: BufferEvent.GetAdBuffer,
        bufferEvents: Channel<BufferEvent>,
    ) {
        logDebug { "Received event of get ad buffer for ${event.placement} with job ${event.job} " }

        // Check if the ad was previously loaded
        val adReady = adsBuffers[event.placement]?.removeFirstOrNull()
        if (adReady != null) {
            logInfo { "Ad available ${event.placement} - Buffered Ads available ${adsBuffers[event.placement]?.size}" }
            // Mark the result in the event and unblock it
            event.adBufferResult = adReady
            event.job.complete()
            // Send the signal so that work can be done in case it has been consumed
            bufferEvents.send(BufferEvent.ReceiveJob(adReady.placement))
        } else {
            // Check if any event for the same placement is loading (waiting for its result).
            val adLoadingPendingForThisPlacement =
                requested[event.placement]?.firstOrNull { it.working && it.getAdBuffer == null }
            if (adLoadingPendingForThisPlacement != null) {
                // Save the getAdBuffer request so that when the result is received
                // the result could be returned to this request.

                // The automatic calls will not be made for this adId,
                // because this event is keeping the calls limit.
                logInfo { "Ad available but loading ${event.placement}" }
                adLoadingPendingForThisPlacement.getAdBuffer = event
            } else {
                // If there was no getAdBuffer and no ad loading,
                // then the fill attempt has the wrong configuration.
                logInfo { "Ad unavailable ${event.placement}" }
                // Lazy placements start loading only on first demand. This caller is still
                // cancelled.
                sendLazyJobsIfExist(bufferEvents, event.placement)

                // Cancel the event because it is impossible to load this ad with the current setup (No ad is loading for that placement).
                event.job.cancel()
            }
        }
    }

    private suspend fun resolveReceiveJobEvent(
        event: BufferEvent.ReceiveJob,
        worker: SendChannel<JobWorking>,
    ) {
        val jobWorking = JobWorking(event.placement)
        val key = event.placement
        if (requested[key] == null) {
            // The job is registered before it is sent, so its result always finds an entry.
            requested[key] = mutableListOf(jobWorking)
        } else {
            requested[key]?.add(jobWorking)
        }
        logDebug { "To send to load ${event.placement}, job working size: ${requested[event.placement]?.size}" }
        worker.send(jobWorking)
    }

    private suspend fun resolveReceiveResultsEvent(
        event: BufferEvent.ReceiveResults,
        bufferEvents: Channel<BufferEvent>,
        retry: Retry,
    ) {
        val adBuffer = event.adBuffer
        val workingTasks = requested[adBuffer.placement]
        // Results are paired with the oldest registered job for the placement, which assumes
        // results arrive in the order jobs were sent.
        val jobFinished = workingTasks?.removeFirstOrNull()
        jobFinished?.let {
            // When a caller is attached, the ad goes to that caller even without fill. A replacement
            // job is then sent, through the retry path when there is no fill.
            if (it.getAdBuffer == null) {
                // If no one is waiting get ad event then save it
                if (adBuffer.isFill) {
                    adsBuffers.add(adBuffer)
                    // A fill resets the backoff for the placement.
                    retriesByPlacement[adBuffer.placement] = 0
                    logDebug { "Ad loaded for ${adBuffer.placement} and saved, buffer size: ${adsBuffers[adBuffer.placement]?.size} " }
                } else {
                    sendRetry(retriesByPlacement, adBuffer, bufferEvents, retry)
                }
            } else {
                logDebug { "Ad loaded for ${adBuffer.placement} and returned, fill = ${adBuffer.isFill}" }
                val adOpportunityTracker = it.getAdBuffer?.adOpportunityTracker
                if (adOpportunityTracker != null) {
                    adBuffer.loadResultNotifier?.addAdOpportunityTracker(adOpportunityTracker)
                }
                it.getAdBuffer?.adBufferResult = adBuffer
                // Cancelling the job releases the waiting caller, which then reads adBufferResult.
                it.getAdBuffer?.job?.cancel()
                if (adBuffer.isFill) {
                    bufferEvents.send(BufferEvent.ReceiveJob(adBuffer.placement))
                } else {
                    sendRetry(retriesByPlacement, adBuffer, bufferEvents, retry)
                }
            }
        }

        // This runs even when no registered job matched the result.
        adBuffer.loadResultNotifier?.notifyIfNeeded()
    }

    private suspend fun sendLazyJobsIfExist(
        bufferEvents: Channel<BufferEvent>,
        placement: Placement,
    ) {
        // Every duplicate entry sends its own job, then all entries are dropped so they fire only
        // once.
        lazyLoadsPlacements.filter { it == placement }.forEach {
            bufferEvents.send(BufferEvent.ReceiveJob(it))
        }
        lazyLoadsPlacements.removeAll { it == placement }
    }

    private suspend fun sendRetry(
        retriesMap: MutableMap<Placement, Int>,
        adBuffer: AdBuffer,
        bufferEvents: Channel<BufferEvent>,
        retry: Retry,
    ) {
        val retryAttempts = retriesMap[adBuffer.placement] ?: 0
        retriesMap[adBuffer.placement] = retryAttempts + 1
        // The delay uses the count from before the increment, so the first retry after a fill
        // waits initialDelayMillis (exponent 0).
        val delay = calculateDelay(retry, retryAttempts)
        logDebug { "Ad loaded not fill for ${adBuffer.placement}, to send to retry.  Retry number: ${retriesMap[adBuffer.placement]}, delay: $delay " }
        retryService.doOnRetry(delay) { // exponential
            bufferEvents.send(BufferEvent.ReceiveJob(adBuffer.placement))
        }
    }

    internal fun run(
        worker: SendChannel<JobWorking>,
        retry: Retry,
    ) {
        coroutineScope.launch {
            // Events are handled one at a time until the channel closes, so these maps are changed
            // sequentially within this loop.
            for (event in bufferEvents) {
                when (event) {
                    is BufferEvent.ReceiveJob -> resolveReceiveJobEvent(event, worker)
                    is BufferEvent.ReceiveResults -> resolveReceiveResultsEvent(
                        event,
                        bufferEvents,
                        retry
                    )

                    is BufferEvent.GetAdBuffer -> resolveGetAdBufferEvent(event, bufferEvents)
                }
            }
        }
    }

    internal fun setLazyJobs(lazyLoadsPlacements: List<Placement>) {
        this.lazyLoadsPlacements.addAll(lazyLoadsPlacements)
    }
}
