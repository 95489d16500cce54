package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation

/**
 * One network instance of a waterfall: which network class loads it, its eCPM and the params the
 * adapter gets. notifyParams travel back with the instance's result in the notifications.
 */
data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val params: Map<String, Any>,
    val notifyParams: Map<String, Any>?,
) {
    fun toInstanceInformation(): InternalInstanceInformation =
        InternalInstanceInformation(id, name, classname, ecpm, notifyParams)
}

internal const val IMPRESSION_TIMEOUT_KEY = "impression_timeout"
internal const val DEFAULT_IMPRESSION_TIMEOUT = 50L

/**
 * Missing, null or non-integer values fall back to 50: "120" or 120 gives 120, "1.5" gives 50.
 */
internal fun WaterfallAdapterConfiguration?.getImpressionTimeout(): Long =
    this?.params?.get(IMPRESSION_TIMEOUT_KEY)?.toString()?.toLongOrNull() ?: DEFAULT_IMPRESSION_TIMEOUT
