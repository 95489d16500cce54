package com.drabenex.xmediator.mediation.pangle.adapter.bidder

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.pangle.utils.getPangleBidding
import kotlin.coroutines.coroutineContext

/**
 * Bids on the device: loads a Pangle ad for the slot (its bid id is the Pangle placement) and bids
 * the ad's price. The loaded ad stays on the device as the bid's "cached_ad", for the render that
 * shows it if the bid wins.
 */
internal class PangleBidderAdapter(
    private val configuration: BidderConfiguration,
    private val loadAd: (placementId: String, loaded: (Either<AdapterLoadError, LoadedAd>) -> Unit) -> Unit,
) : BidderAdapter {

    /** A loaded ad and its media extra info, which holds its "price". */
    class LoadedAd(val ad: Any, val mediaExtraInfo: Map<String, Any?>)

    private val placementId = configuration.bidSlot.bidID

    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        wrapCallback(coroutineContext) { safeContinuation: SafeContinuation<Either<AdapterLoadError, BidderAdapterResponse>> ->
            loadAd(placementId) { loaded ->
                safeContinuation.resume(
                    when (loaded) {
                        is Either.Error -> loaded.also {
                            XMediatorLogger.info(Category.getPangleBidding()) { "${configuration.bidSlot.adType} - Failed to load: ${it.error}" }
                        }
                        is Either.Success -> bid(loaded.value)
                    }
                )
            }
        }

    private fun bid(loaded: LoadedAd): Either<AdapterLoadError, BidderAdapterResponse> {
        val price = loaded.mediaExtraInfo["price"] as? Double ?: run {
            XMediatorLogger.error(Category.getPangleBidding()) { "${configuration.bidSlot.adType} - Loaded but no price in media extra info" }
            return error(AdapterLoadError.RequestFailed(errorName = "No price in media extra info"))
        }
        XMediatorLogger.info(Category.getPangleBidding()) { "${configuration.bidSlot.adType} - Loaded with price $price" }
        return success(
            BidderAdapterResponse(
                ecpm = price.toFloat(),
                localParams = mapOf("cached_ad" to loaded.ad, "placement_id" to placementId),
                serverParams = emptyMap(),
                bidType = configuration.bidSlot.bidType,
            )
        )
    }
}
