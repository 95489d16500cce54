/*
 * Runs a TaskManager fed through two unlimited channels: events carries BufferEvents in, and
 * worker hands out a JobWorking for each placement to load. The test acts as the worker. It marks
 * the job as working, queues a GetAdBuffer from a caller while the load runs, then sends a no-fill
 * result. It then checks that the caller gets that exact AdBuffer and that the placement goes to
 * the worker again.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.buffer.entities.JobWorking
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskManagerTest {

    @Test
    fun aCallerHandedTheLoadingResultLeavesThePlacementLoadingAgain() = runBlocking {
        // SdkHost.activity registers ProcessLifecycleOwnerInitializer and starts an activity
        // before AppVisibilityState is created.
        SdkHost.activity()
        val events = Channel<BufferEvent>(Channel.UNLIMITED)
        val worker = Channel<JobWorking>(Channel.UNLIMITED)
        val dispatchers = CoroutineDispatchers()
        TaskManager(RetryService(AppVisibilityState(), dispatchers), events, dispatchers).run(worker, Retry(initialDelayMillis = 1000))
        val placement = Placement(AdType.INTERSTITIAL, "buffered")
        events.send(BufferEvent.ReceiveJob(placement))
        // Receiving the job for the placement and marking it as working stands in for a load in
        // progress.
        worker.receive().working = true

        // This request arrives while the placement is loading, so it is answered by the result
        // that comes next.
        val caller = BufferEvent.GetAdBuffer(placement, Job())
        events.send(caller)
        val noFill = AdBuffer(BidResult(emptyList(), emptyList()), placement,
            Either.Error(WaterfallFailure.RequestError(HttpError.Unexpected("no fill"))), null)
        events.send(BufferEvent.ReceiveResults(noFill))
        // The caller's job completes once a result has been assigned to it.
        caller.job.join()

        // assertSame checks identity: the caller gets the very AdBuffer sent, even though it holds
        // an error.
        assertSame(noFill, caller.adBufferResult)
        var next: JobWorking? = null
        // The first job received is kept, and polling stops once the placement has been handed to
        // the worker again.
        SdkHost.until { next = next ?: worker.tryReceive().getOrNull(); next != null }
        assertEquals(placement, next!!.placement)
    }
}
