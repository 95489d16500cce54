/*
 * Converts an ErrorReport to and from the org.json form used in report files, with snake_case
 * keys.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

// region Domain

internal fun ErrorReport.toJSONObject(): JSONObject = JSONObject().apply {
    put("id", id)
    put("timestamp_seconds", timestamp)
    put("type", type)
    // putOpt omits keys whose value is null, so an absent optional field leaves no key behind.
    putOpt("threads_count", threadCount)
    putOpt("component", component)
    putOpt("message", message)
    putOpt("stacktrace", stacktrace)
    putOpt("toggles", toggles?.let { JSONArray(it) })
}


/**
 * getString throws JSONException when id or type is missing, which makes the loader delete that
 * file. Optional keys fall back to non-null defaults, such as 0 for threads_count.
 */
internal fun JSONObject.toErrorReport(defaultTime: Long): ErrorReport = ErrorReport(
    id = getString("id"),
    type = getString("type"),
    date = retrieveDate(),
    timestamp = optLong("timestamp_seconds", defaultTime),
    component = optString("component"),
    message = optString("message"),
    threadCount = optInt("threads_count"),
    stacktrace = optString("stacktrace"),
    toggles = parseToggles(optJSONArray("toggles")),
)

// endregion

// region Utils

fun JSONObject.retrieveDate(): Date? = optLong("date", 0)
    .takeIf { it > 0 }?.let { Date(it) }

/**
 * A missing array gives null, and duplicates collapse, so ["a","b","a"] becomes {a, b}.
 */
private fun parseToggles(array: JSONArray?): Set<String>? =
    array?.let { (0 until it.length()).mapNotNull { i -> it.optString(i) }.toSet() }

// endregion
