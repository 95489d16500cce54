/*
 * Mirrors AppStatus in wire format, mapping each field to a snake_case JSON key. The companion
 * factory copies every field across unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.google.gson.annotations.SerializedName

/**
 * Only visibility is required. The partner list and the memory, ANR and crash figures are
 * nullable, and Gson leaves null fields out by default, so absent metrics are omitted from the
 * JSON. memoryAppFree is sent under the memory_app_free_percentage key.
 */
internal class AppStatusDTO(
    @SerializedName("visibility") val visibility: String,
    @SerializedName("ready_partners") val readyPartners: List<String>?,
    @SerializedName("memory_app_usage") val memoryAppUsage: Int?,
    @SerializedName("memory_app_free_percentage") val memoryAppFree: Int?,
    @SerializedName("memory_app_threshold") val memoryAppThreshold: Int?,
    @SerializedName("anr_total") val anrTotal: Int?,
    @SerializedName("crash_total") val crashTotal: Int?,
) {
    companion object {
        fun from(appStatus: AppStatus): AppStatusDTO =
            AppStatusDTO(
                visibility = appStatus.visibility,
                readyPartners = appStatus.readyPartners,
                memoryAppUsage = appStatus.memoryAppUsage,
                memoryAppFree = appStatus.memoryAppFree,
                memoryAppThreshold = appStatus.memoryAppThreshold,
                anrTotal = appStatus.anrTotal,
                crashTotal = appStatus.crashTotal
            )
    }
}
