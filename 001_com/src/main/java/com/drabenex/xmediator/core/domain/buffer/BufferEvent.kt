package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityTracker
import kotlinx.coroutines.CompletableJob

/**
 * What the buffer's TaskManager handles, one at a time: a load to start, a load's result, and a
 * caller asking for an ad (released through its job, with the ad in adBufferResult when one came).
 */
internal sealed class BufferEvent {
    data class ReceiveJob(val placement: Placement) : BufferEvent()

    class ReceiveResults(val adBuffer: AdBuffer) : BufferEvent()

    class GetAdBuffer(
        val placement: Placement,
        val job: CompletableJob,
        var adBufferResult: AdBuffer? = null,
        val adOpportunityTracker: AdOpportunityTracker? = null,
    ) : BufferEvent()
}
