/*
 * Maps the placements, concurrency and retry JSON keys via Gson and converts them into a domain
 * BufferConfiguration.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import com.google.gson.annotations.SerializedName

internal data class BufferConfigurationDTO(
    @SerializedName("placements") val placementsConfigurationsDTO: List<PlacementConfigurationDTO>,
    @SerializedName("concurrency") val concurrencyDto: ConcurrencyDTO,
    @SerializedName("retry") val retryDTO: RetryDTO
) {
    /**
     * Converts each nested DTO; placements keep their list order.
     */
    fun toBufferConfiguration(): BufferConfiguration = BufferConfiguration(
        placementsConfigurationsDTO.map { it.toPlacementConfiguration() },
        concurrencyDto.toConcurrency(),
        retryDTO.toRetry()
    )
}
