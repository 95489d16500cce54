/*
 * Builds the waterfall request body from the domain request, mostly by copying fields. The app,
 * sdk, device, user and app status parts go through their DTO converters. Bid results become the
 * prebids list, and a banner size becomes a width/height map. Consent is sent only when
 * CMP-enriched consent exists, and is null otherwise.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.google.gson.annotations.SerializedName

/**
 * The body of a waterfall request.
 */
internal class WaterfallRequestDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("ad_type") val adType: String,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("custom_properties") val customProperties: Map<String, Any>,
    @SerializedName("prebids") val prebids: List<PrebidDTO>,
    @SerializedName("params") val params: Map<String, Any?>,
    @SerializedName("banner_size") val bannerSize: Map<String, Int>?,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("device") val device: DeviceDto,
    @SerializedName("networks") val networks: List<String>,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
    @SerializedName("app_status") val appStatus: AppStatusDTO,
    @SerializedName("consent") val consent: Map<String, Any?>?,
) {
    companion object {
        /**
         * bannerSize is null for requests without one, so banner_size goes null rather than as a
         * zero size. For example, a 320x50 banner gives {width: 320, height: 50}. Custom
         * properties go through CustomEventPropertiesDto, as they do in notifications.
         */
        fun from(request: WaterfallRequest): WaterfallRequestDTO = with(request) {
            WaterfallRequestDTO(
                sessionId = sessionId,
                test = test,
                verbose = verbose,
                adType = adType.value,
                placementId = placementId,
                customProperties = CustomEventPropertiesDto.from(customProperties),
                prebids = bidResult.toPrebidDTOs(),
                params = params,
                bannerSize = bannerSize?.let { mapOf("width" to it.width, "height" to it.height) },
                app = appDetails.toAppInfoDto(),
                sdk = appDetails.toSdkInfoDto(),
                device = DeviceDto.from(device),
                networks = networks,
                userProperties = UserPropertiesDto.from(userProperties),
                appStatus = AppStatusDTO.from(appStatus),
                consent = cmpEnrichedConsent?.let {
                    // The consent flags are copied as they are, nulls included. economic_area
                    // sends the area's value string, or null when no area is set.
                    mapOf(
                        "has_user_consent" to it.consentInformation.hasUserConsent,
                        "do_not_sell" to it.consentInformation.doNotSell,
                        "economic_area" to it.economicArea?.value,
                    )
                },
            )
        }
    }
}
