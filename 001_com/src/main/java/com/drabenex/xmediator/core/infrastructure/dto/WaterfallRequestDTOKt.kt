/*
 * Lists server bid results first, then client ones, as PrebidDTOs, keeping the order within each
 * list.
 */
@file:JvmName("WaterfallRequestDTOKt")

package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.prebid.entities.BidResult

internal fun BidResult.toPrebidDTOs(): List<PrebidDTO> {
    return serverBidResults.map { PrebidDTO.from(it) } + clientBidResults.map { PrebidDTO.from(it) }
}
