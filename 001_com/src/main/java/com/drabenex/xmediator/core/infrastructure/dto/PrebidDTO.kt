/*
 * Turns a server or client bid result into one prebid entry of the waterfall request. Both
 * builders read the bidder id and name from the configuration and give the latency in
 * milliseconds. They look at the result's Either: a success can fill params, and an error fills
 * error with its trackable text.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.google.gson.annotations.SerializedName

/**
 * One bid of a waterfall request: the bidder, its price (client bids) and params, or the trackable
 * error of a failed bid.
 */
internal class PrebidDTO(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("bid_id") val bidId: String?,
    @SerializedName("ecpm") val ecpm: Float?,
    @SerializedName("params") val params: Map<String, Any>?,
    @SerializedName("latency") val latency: Long,
    @SerializedName("error") val error: String?,
) {
    companion object {
        /**
         * Server bids carry no bid id and no price here. Only params or the error, with the
         * latency, reach the request.
         */
        fun from(result: ServerBidResult): PrebidDTO = with(result) {
            PrebidDTO(
                id = configuration.bidderId,
                name = configuration.bidderName,
                bidId = null,
                ecpm = null,
                params = (value as? Either.Success)?.value?.params,
                latency = latency.inMilliseconds(),
                error = (value as? Either.Error)?.error?.trackableError(),
            )
        }

        /**
         * Client bids add the slot's bid id and, on success, the ecpm. A failed client bid sends a
         * null ecpm and null params next to its error.
         */
        fun from(result: ClientBidResult): PrebidDTO = with(result) {
            PrebidDTO(
                id = configuration.bidderId,
                name = configuration.bidderName,
                bidId = configuration.bidSlot.bidID,
                ecpm = (value as? Either.Success)?.value?.ecpm,
                params = (value as? Either.Success)?.value?.params,
                latency = latency.inMilliseconds(),
                error = (value as? Either.Error)?.error?.trackableError(),
            )
        }
    }
}
