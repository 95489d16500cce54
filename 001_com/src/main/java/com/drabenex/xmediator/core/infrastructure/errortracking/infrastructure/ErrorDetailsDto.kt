/*
 * Converts an ErrorReport into the payload Gson serializes, with snake_case JSON names taken from
 * each @SerializedName. The companion's from copies fields one to one and leaves out id and date.
 * It swaps null collections for empty ones, so stacktrace and toggles are never null in this
 * payload.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.google.gson.annotations.SerializedName

internal class ErrorDetailsDto(
    @SerializedName("event_timestamp") val eventTimestamp: Long,
    @SerializedName("type") val type: String,
    @SerializedName("component") val component: String?,
    @SerializedName("thread_count") val threadCount: Int?,
    @SerializedName("message") val message: String?,
    @SerializedName("stacktrace") val stacktrace: List<String>,
    @SerializedName("toggles") val toggles: Set<String>
) {
    companion object {
        fun from(errorReport: ErrorReport): ErrorDetailsDto {
            return ErrorDetailsDto(
                eventTimestamp = errorReport.timestamp,
                type = errorReport.type,
                component = errorReport.component,
                threadCount = errorReport.threadCount,
                message = errorReport.message,
                stacktrace = errorReport.stacktrace?.split("|") ?: emptyList(),
                toggles = errorReport.toggles ?: emptySet()
            )
        }
    }
}
