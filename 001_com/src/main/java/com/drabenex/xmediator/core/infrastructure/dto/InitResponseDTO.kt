/*
 * Maps the decoded init answer to the domain InitResponse and fills what the answer left out. Null
 * flags become false, and null lists and maps become empty. Null timeouts fall back to the session
 * defaults, while a null session time or buffer stays null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitParams
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.infrastructure.dto.buffer.BufferConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.google.gson.annotations.SerializedName
import kotlin.time.Duration.Companion.milliseconds

/**
 * The body of the init answer. Absent lists and flags read as empty and false; absent timeouts keep
 * their defaults.
 */
internal data class InitResponseDTO(
    @SerializedName("toggles") val toggles: Set<String>,
    @SerializedName("partners") val partners: List<PartnerInitDTO>?,
    @SerializedName("is_test_device") val isTestDevice: Boolean?,
    @SerializedName("enable_local_logs") val enableLocalLogs: Boolean?,
    @SerializedName("init_timeout") val initTimeout: Long?,
    @SerializedName("auction_timeout") val auctionTimeout: Long?,
    @SerializedName("inactive_session_time") val inactiveSessionTime: Long?,
    @SerializedName("buffer") val buffer: BufferConfigurationDTO?,
    @SerializedName("remote_config") val remoteConfig: Map<String, Any>?,
) {
    /**
     * Example: an answer with only auction_timeout 2000 yields InitParams(5000, 2000), because
     * init_timeout falls back to DEFAULT_INIT_TIMEOUT. inactive_session_time is read as
     * milliseconds, so 60000 becomes one minute. Partners map one by one, so an empty list and an
     * absent one give the same result.
     */
    fun toInitResponse() = InitResponse(
        isTestDevice = isTestDevice == true,
        enableLocalLogs = enableLocalLogs == true,
        partners = partners.orEmpty().map { it.toPartner() },
        initParams = InitParams(
            initTimeout ?: SessionParamsRepositoryDefault.DEFAULT_INIT_TIMEOUT,
            auctionTimeout ?: SessionParamsRepositoryDefault.DEFAULT_AUCTION_TIMEOUT,
        ),
        inactiveSessionTime = inactiveSessionTime?.milliseconds,
        bufferConfiguration = buffer?.toBufferConfiguration(),
        remoteConfig = remoteConfig.orEmpty(),
    )
}
