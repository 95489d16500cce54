/*
 * Builds the init request body from the domain request. The app and sdk blocks are both derived
 * from the same app details, and the device and user properties go through their own DTO
 * converters.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

/**
 * The body of the init request.
 */
internal class InitializationRequestDTO(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val app: AppInfoDto,
    @SerializedName("sdk") val sdk: SdkInfoDto,
    @SerializedName("device") val device: DeviceDto,
    @SerializedName("user_properties") val userProperties: Map<String, Any?>,
) {
    companion object {
        /**
         * with(request) makes the named arguments read the request's own properties, so sessionId
         * here is request.sessionId.
         */
        fun from(request: InitializationRequest) = with(request) {
            InitializationRequestDTO(
                sessionId = sessionId,
                app = appDetails.toAppInfoDto(),
                sdk = appDetails.toSdkInfoDto(),
                device = DeviceDto.from(device),
                userProperties = UserPropertiesDto.from(userProperties),
            )
        }
    }
}
