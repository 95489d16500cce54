/*
 * Carries the buffer's parallelism from the init answer and wraps it unchanged into the domain
 * Concurrency.
 */
package com.drabenex.xmediator.core.infrastructure.dto.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Concurrency
import com.google.gson.annotations.SerializedName

internal data class ConcurrencyDTO(@SerializedName("parallelism") val parallelism: Int) {
    fun toConcurrency() = Concurrency(parallelism)
}
