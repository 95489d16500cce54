package com.drabenex.xmediator.core.domain.waterfall.entities.request

internal const val IMPRESSION_TIMEOUT_KEY = "impression_timeout"
internal const val DEFAULT_IMPRESSION_TIMEOUT = 50L

/**
 * Missing, null or non-integer values fall back to 50: "120" or 120 gives 120, "1.5" gives 50.
 */
internal fun WaterfallAdapterConfiguration?.getImpressionTimeout(): Long =
    this?.params?.get(IMPRESSION_TIMEOUT_KEY)?.toString()?.toLongOrNull() ?: DEFAULT_IMPRESSION_TIMEOUT
