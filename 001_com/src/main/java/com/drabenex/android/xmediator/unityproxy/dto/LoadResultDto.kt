/*
 * Flattens a LoadResult into plain values for the engine. LoadResultDto keeps the waterfall id,
 * lifecycle id and extras. It maps each instance through InstanceResultDto.from, which turns the
 * sealed Success, Failure and Unused types into an Int code with nullable fields.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult

/**
 * A load's waterfall for the engine: one entry an instance, in the waterfall's order.
 */
data class LoadResultDto(
    val waterfallId: String,
    val lifecycleId: String,
    val instanceResults: List<InstanceResultDto>,
    val extras: Map<String, Any>,
) {
    companion object {
        @JvmStatic
        fun from(loadResult: LoadResult): LoadResultDto = LoadResultDto(
            loadResult.waterfallId,
            loadResult.lifecycleId,
            loadResult.instances.map(InstanceResultDto::from),
            loadResult.extras,
        )
    }
}

/**
 * One instance of a waterfall; result is RESULT_SUCCESS, RESULT_FAILURE or RESULT_UNUSED, and the
 * latency (milliseconds) is null for an unused one.
 */
data class InstanceResultDto(
    val result: Int,
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val latency: Long?,
    val creativeId: String?,
    val error: InstanceErrorDto?,
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_FAILURE = -1
        const val RESULT_UNUSED = 1

        @JvmStatic
        fun from(instance: InstanceResult): InstanceResultDto = with(instance.information) {
            // The when is an expression over the sealed InstanceResult, so it must stay
            // exhaustive: a new subtype fails to compile here until it gets a code. Latency
            // becomes whole milliseconds, truncated, so 1.9 ms gives 1. Only Success carries a
            // creativeId, and only Failure carries an error.
            when (instance) {
                is InstanceResult.Success -> InstanceResultDto(RESULT_SUCCESS, id, name, classname, ecpm,
                    instance.latency.inWholeMilliseconds, instance.creativeId, null)
                is InstanceResult.Failure -> InstanceResultDto(RESULT_FAILURE, id, name, classname, ecpm,
                    instance.latency.inWholeMilliseconds, null, InstanceErrorDto.from(instance.error))
                is InstanceResult.Unused -> InstanceResultDto(RESULT_UNUSED, id, name, classname, ecpm, null, null, null)
            }
        }
    }
}
