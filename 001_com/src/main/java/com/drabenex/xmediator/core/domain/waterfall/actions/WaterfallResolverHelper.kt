/*
 * Collects load reports for each instance while a waterfall runs, then builds a
 * WaterfallInstancesResult from them. Callers record failures and successes as loads finish.
 * Running jobs are tracked in loaders, keyed by configuration id, and the instance still in
 * progress is kept in currentInstance. A success for an instance already reported as failed
 * rewrites that report and marks the in-progress instance as skipped. Each call to
 * toWaterfallInstancesResult appends an Unused entry for every configuration still in instances.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toFailureReportV2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.toSuccessReportV2
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import okhttp3.internal.toImmutableList

internal class WaterfallResolverHelper(
    val waterfall: Waterfall,
    val instances: MutableList<WaterfallAdapterConfiguration>
) {

    /**
     * Holds the last recorded success; a later addSuccessResult overwrites it, so the final result
     * names only the latest winner.
     */
    private var instanceSuccess: AdapterLoadResult.Success? = null

    val results = mutableListOf<InternalInstanceResult>()

    val loaders = mutableMapOf<String, Job>()

    var currentInstance = AtomicReference<CurrentInstance?>(null)

    private fun addSuccessInstance(success: AdapterLoadResult.Success, nowInMillis: Long) {
        for (i in 0 until results.size) {
            val result = results[i]
            // Only a Failure with the same id is rewritten, and it keeps its recorded latency;
            // otherwise a new success entry is appended at the end.
            if (result.information.id == success.config.id && result is InternalInstanceResult.Failure) {
                // A previously failed instance loaded late: turn its failure into a success
                results[i] = InternalInstanceResult.Success(
                    success.config.toInstanceInformation(),
                    result.latency,
                    success.creativeId
                )
                // The instance still loading is reported as skipped, timed from its start to
                // nowInMillis (started 1000, now 1450 gives 450 ms). Clearing it stops a second
                // skip report.
                val instance = currentInstance.get()
                instance?.let {
                    results.add(
                        InternalInstanceResult.Failure(
                            it.configuration.toInstanceInformation(),
                            (nowInMillis - it.startTime).toDuration(DurationUnit.MILLISECONDS),
                            InstanceError.Skipped("previous_instance_loaded")
                        )
                    )
                    currentInstance.set(null)
                }
                return
            }
        }
        results.add(success.toSuccessReportV2())
    }

    /**
     * Appends rather than replaces: each configuration left in instances becomes an Unused entry
     * after the recorded ones.
     */
    private fun fillResultsWithUnusedInstances() {
        this.instances.map { config ->
            InternalInstanceResult.Unused(config.toInstanceInformation())
        }.toCollection(results)
    }

    fun addFailureResult(failure: AdapterLoadResult.Failure) {
        results.add(failure.toFailureReportV2())
    }

    fun addSuccessResult(success: AdapterLoadResult.Success, nowInMillis: Long) {
        instanceSuccess = success
        addSuccessInstance(success, nowInMillis)
    }

    fun removeLoader(config: WaterfallAdapterConfiguration) {
        loaders.remove(config.id)
    }

    fun toWaterfallInstancesResult(): WaterfallInstancesResult {
        fillResultsWithUnusedInstances()

        return WaterfallInstancesResult(
            instanceSuccess = instanceSuccess?.toSuccessReportV2(),
            instanceSuccessConfiguration = instanceSuccess?.config,
            loadable = instanceSuccess?.adapter,
            internalInstancesResult = results.toImmutableList(),
            attemptPosition = -1,
            successAdapterResult = instanceSuccess
        )
    }

}
