/*
 * Builds the buffer's Retry from the init answer, field by field.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Retry
import com.google.gson.annotations.SerializedName

/**
 * Absent fields keep Retry's defaults.
 */
internal data class RetryDTO(
    @SerializedName("initial_delay") val initialDelayMillis: Long?,
    @SerializedName("limit") val limit: Int?,
    @SerializedName("base") val base: Int?,
) {
    /**
     * A default Retry supplies each missing field. An answer with only limit 3 therefore keeps the
     * default initial delay and base and gets limit 3.
     */
    fun toRetry() = Retry().let {
        Retry(initialDelayMillis ?: it.initialDelayMillis, limit ?: it.limit, base ?: it.base)
    }
}
