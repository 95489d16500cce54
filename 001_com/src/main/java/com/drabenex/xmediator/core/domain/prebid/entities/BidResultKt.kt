/*
 * Maps a bid result into the public prebidding results form, and builds an ad-format extras map
 * from each bid slot. Only the client bid results are mapped. Each one becomes a failure or
 * success entry with the bidder name, bid ID, latency and format extras.
 */
@file:JvmName("BidResultKt")

package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.api.entities.PrebidResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.BidType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal fun BidResult.toPrebiddingResult(): PrebiddingResults {
    val list = this.clientBidResults.map {
        // The error branch carries the instance error. The success branch keeps only the bid's
        // eCPM, which may be null, and leaves out its params.
        when (it.value) {
            is Either.Error -> PrebidResult.FailureResult(
                networkName = it.configuration.bidderName,
                bidID = it.configuration.bidSlot.bidID,
                latency = it.latency.toKotlinDuration(),
                extras = it.configuration.bidSlot.getFormatTypeAsMap(),
                error = it.value.error,
            )
            is Either.Success -> PrebidResult.SuccessResult(
                networkName = it.configuration.bidderName,
                bidID = it.configuration.bidSlot.bidID,
                latency = it.latency.toKotlinDuration(),
                extras = it.configuration.bidSlot.getFormatTypeAsMap(),
                ecpm = it.value.value.ecpm,
            )
        }
    }
    return PrebiddingResults(list)
}

internal fun BidSlot.getFormatTypeAsMap(): Map<String, String> {
    // Any ad type other than banner, interstitial or rewarded maps to "server".
    val formatCode = when (adType) {
        AdType.BANNER -> "ban"
        // An interstitial with the VAST bid type gives int_vid. Any other bid type gives int.
        AdType.INTERSTITIAL -> if (bidType == BidType.VAST) "int_vid" else "int"
        AdType.REWARDED -> "vid"
        else -> "server"
    }

    // With the populate-extras toggle on, a rewarded slot, for example, gives ad_type mapped to
    // vid. With the toggle off, every slot gives an empty map.
    return if (XMediatorToggles.isPopulateExtrasEnabled) {
        mapOf("ad_type" to formatCode)
    } else {
        emptyMap()
    }
}
