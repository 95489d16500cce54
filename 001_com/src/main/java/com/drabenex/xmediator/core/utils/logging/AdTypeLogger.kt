/*
 * Sends log messages for one ad to XMediatorLogger under a category chosen from the ad type
 * string, and prefixes each message with the uuid in parentheses.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdTypeLogger(
    private val adType: String,
    private val uuid: String
) {

    fun log(verbosity: Level, message: () -> String) {
        // Known long names map to the shared categories, and any other string becomes its own
        // category with that string as the marker.
        val tag = when (adType) {
            AdType.BANNER.longName -> Category.banner
            AdType.INTERSTITIAL.longName -> Category.interstitial
            AdType.REWARDED.longName -> Category.rewarded
            else -> Category(adType)
        }
        // Levels other than these four are dropped, and the message lambda is then never called.
        when (verbosity) {
            Level.DEBUG -> XMediatorLogger.debug(tag) { "(${uuid}) " + message() }
            Level.INFO -> XMediatorLogger.info(tag) { "(${uuid}) " + message() }
            Level.WARN -> XMediatorLogger.warning(tag) { "(${uuid}) " + message() }
            Level.ERROR -> XMediatorLogger.error(tag) { "(${uuid}) " + message() }
            else -> {
            }
        }
    }
}
