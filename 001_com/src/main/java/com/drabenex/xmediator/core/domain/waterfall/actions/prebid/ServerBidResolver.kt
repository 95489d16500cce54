/*
 * invoke keeps the SERVER_BIDDING partners, turns each one into a ServerBidWrapper whose network
 * has been initialized if required, then asks every wrapper for its params in parallel. Each
 * request is bounded by the auction timeout from the init params, and running past it gives
 * InstanceError.Timeout. Every latency is initTime plus the time of the request, so the reported
 * figure also covers network init. A partner that wrapper() drops gets no ServerBidResult at all,
 * not even an error one.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.toInitPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.ServerBidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBid
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ServerBidWrapper
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The server-side counterpart of ClientBidResolver: each server-bidding partner whose network is a
 * ServerBidderNetwork gives the params with which the backend runs its auction, within the auction
 * timeout. A partner whose network can't be had or doesn't bid is left out.
 */
internal class ServerBidResolver(
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val serverBidderAdapterFactory: ServerBidderAdapterFactory,
    private val configuration: SessionParamsRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String
) {
    /**
     * mapNotNull calls wrapper() for each partner in turn before any async starts, so the network
     * inits run one after another and fall outside the auction timeout.
     */
    suspend operator fun invoke(partners: List<Partner>): List<ServerBidResult> = coroutineScope {
        partners.filter { it.mode == PartnerMode.SERVER_BIDDING }
            .mapNotNull { wrapper(it) }
            .map { wrapper ->
                async {
                    val auctionTimeout = configuration.getInitParams().auctionTimeout
                    // On timeout the latency is initTime plus the whole timeout: for example, 150
                    // ms of init with a 2000 ms timeout reports 2150 ms.
                    withTimeoutOrNull(auctionTimeout) { getServerBidResult(wrapper) }
                        ?: result(wrapper, error(InstanceError.Timeout), wrapper.initTime + auctionTimeout)
                }
            }.awaitAll()
    }

    private suspend fun wrapper(partner: Partner): ServerBidWrapper? {
        // Returns null, leaving the partner out, when the provider gives no network for its
        // classname.
        val networkWrapper = (cachingMediationNetworkWrapperProvider.get(partner.classname) as? Either.Success)?.value
            ?: return null
        val startAt = timeProvider.nowInMilliseconds()
        networkWrapper.initIfRequired(partner.toInitPartner(), application, activityWeakReference)
        // initTime is the wall time that initIfRequired took, whatever it did.
        val initTime = timeProvider.nowInMilliseconds() - startAt
        // The cast comes after init, so a network that can't bid server-side is still initialized
        // before it is dropped.
        val bidderNetwork = networkWrapper.initializableNetwork as? ServerBidderNetwork ?: return null
        return ServerBidWrapper(partner, bidderNetwork, initTime)
    }

    private suspend fun getServerBidResult(wrapper: ServerBidWrapper): ServerBidResult {
        val partner = wrapper.partner
        // A factory error gives InvalidConfiguration, with initTime alone as its latency because
        // no request was made.
        return when (val adapter = serverBidderAdapterFactory.create(wrapper.serverBidderNetwork)) {
            is Either.Success -> {
                XMediatorLogger.info(Category.prebid) { "($uuid) (pid:${partner.id}) Getting server params of ${partner.name}" }
                val startedAt = timeProvider.nowInMilliseconds()
                val response = adapter.value.getServerParams()
                val elapsedTime = timeProvider.nowInMilliseconds() - startedAt
                // A success keeps its params as a ServerBid; the adapter's own error is converted
                // into an InstanceError.
                val bid: Either<InstanceError, ServerBid> = when (response) {
                    is Either.Success -> success(ServerBid(response.value.params))
                    is Either.Error -> error(response.error.toInstanceError())
                }
                result(wrapper, bid, wrapper.initTime + elapsedTime)
            }
            is Either.Error -> result(wrapper, error(AdapterLoadError.InvalidConfiguration.toInstanceError()), wrapper.initTime)
        }
    }

    /**
     * The configuration keeps only the partner's id and name; the latency, in milliseconds,
     * becomes a Duration.
     */
    private fun result(wrapper: ServerBidWrapper, value: Either<InstanceError, ServerBid>, latency: Long) =
        ServerBidResult(ServerBidConfiguration(wrapper.partner.id, wrapper.partner.name), value, Duration.fromMilliseconds(latency))
}
