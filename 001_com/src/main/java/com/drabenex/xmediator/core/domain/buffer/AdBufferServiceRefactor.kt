/*
 * Gives AdBuffer a file-private accessor for its waterfall result.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.AdBuffer
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

/**
 * Delegates straight to getWaterfallResultFFI.
 */
private fun AdBuffer.getWaterfallResult(): Either<WaterfallFailure, WaterfallLoaded> {
    return getWaterfallResultFFI()
}
