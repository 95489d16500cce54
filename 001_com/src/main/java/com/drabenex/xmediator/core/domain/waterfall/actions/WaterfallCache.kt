/*
 * Declares a suspending store of WaterfallResponseDTO keyed by string, with save, a nullable get
 * and clean.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO

internal interface WaterfallCache {

    suspend fun save(
        key: String, response: WaterfallResponseDTO
    )

    suspend fun get(key: String): WaterfallResponseDTO?

    suspend fun clean()
}
