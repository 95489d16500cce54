/*
 * Flattens a NotificationPayload into the notification body. Placement, session and ad type come
 * from the payload, alongside the shared app, sdk, device and user blocks. The waterfall result
 * supplies the ids, instances, extras, stats, custom properties and the winner. Show details and
 * the ad opportunity report become null when the payload lacks them.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.google.gson.annotations.SerializedName

/**
 * The body of an ad event notification.
 */
internal class NotificationPayloadDto(
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("device") val device: DeviceDto,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
    @SerializedName("custom_properties") val customProperties: Map<String, Any>,
    @SerializedName("waterfall_id") val waterfallId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("instances") val instances: List<InstanceResultDto>,
    @SerializedName("extras") val extras: Map<String, Any>,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("result") val result: ResultNotifierDTO,
    @SerializedName("details") val details: ShowDetailsDto?,
    @SerializedName("ad_opportunity") val adOpportunity: Map<String, Any?>?,
) {
    companion object {
        /**
         * The result block is built for every payload. Its winner is null unless the waterfall
         * result is a success with information, so a failed waterfall still sends a result, with
         * no partner in it.
         */
        fun from(payload: NotificationPayload): NotificationPayloadDto = with(payload) {
            NotificationPayloadDto(
                placementId = placementId,
                sessionId = sessionId,
                adType = adType.value,
                app = appDetails.toAppInfoDto(),
                sdk = appDetails.toSdkInfoDto(),
                device = DeviceDto.from(device),
                userProperties = UserPropertiesDto.from(userProperties),
                customProperties = CustomEventPropertiesDto.from(result.customProperties),
                waterfallId = result.waterfallId,
                lifecycleId = result.lifecycleId,
                instances = result.instances.toDto(),
                extras = result.extras,
                stats = result.statsData,
                result = ResultNotifierDTO(
                    result.successResultOrNull()?.information?.let { WinnerPartnerDTO(it.id, it.name, it.ecpm) }
                ),
                details = details?.toDto(),
                adOpportunity = adOpportunityReport?.let {
                    // Counts go out as they are. Durations go out as whole milliseconds,
                    // truncated, so 1.9 s becomes 1900 and 1999.6 ms becomes 1999. An unset time
                    // stays null under its key, so the key is present in the map even without a
                    // value.
                    mapOf(
                        "ready_checks" to it.readyChecks,
                        "not_ready_checks" to it.notReadyChecks,
                        "fail_to_shows" to it.failToShows,
                        "time_until_first_check" to it.timeUntilFirstCheck?.inWholeMilliseconds,
                        "time_until_last_check" to it.timeUntilLastCheck?.inWholeMilliseconds,
                    )
                },
            )
        }
    }
}
