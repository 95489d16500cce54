/*
 * Bundles one buffered ad load: the bid result, its placement, the waterfall outcome and an
 * optional notifier for load results.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.buffer.AdBufferLoadResultNotifier
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdBuffer(
    val bidResult: BidResult,
    val placement: Placement,
    val waterfallResult: Either<WaterfallFailure, WaterfallLoaded>,
    val loadResultNotifier: AdBufferLoadResultNotifier?,
) {
    /**
     * True only when the waterfall resolved to Success; a WaterfallFailure gives false.
     */
    val isFill: Boolean
        get() = waterfallResult is Either.Success
}
