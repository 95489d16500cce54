/*
 * Gathers client-side bids for one placement from partners set up for client bidding or client
 * aggregation. Each qualifying partner's network wrapper is fetched and initialized if required,
 * and that init time is measured; its slot entry for the placement is then paired with the partner
 * and its bidder network. Bid requests then run concurrently, one coroutine per partner, each slot
 * bounded by the auction timeout from the session init params. Each slot produces a
 * ClientBidResult holding a bid, an error or a Timeout error, with a duration that includes the
 * init time.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepository
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.getValue
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.entities.toInitClientBidderPartner
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.BidderAdapterFactory
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ClientBidSlotWrapper
import com.drabenex.xmediator.core.infrastructure.repositories.LocalParamsPrebidRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * placementId picks the entry in each partner's bidConfig, and uuid appears only as a prefix in
 * log lines.
 */
internal class ClientBidResolver(
    private val placementId: String,
    private val cachingMediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val bidderAdapterFactory: BidderAdapterFactory,
    private val configuration: SessionParamsRepository,
    private val cmpEnrichedConsentRepository: CMPEnrichedConsentRepository,
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val activityWeakReference: WeakReference<Activity>,
    private val uuid: String
) {
    suspend operator fun invoke(partners: List<Partner>): List<ClientBidResult> =
        getClientsBidders(partners)

    private suspend fun getClientsBidders(partners: List<Partner>): List<ClientBidResult> =
        coroutineScope {
            // Partners whose bidConfig has no entry for this placement are dropped here, before
            // any network gets initialized.
            val clientPartners: List<Partner> = partners.filter { it.hasClientBidConfig() }

            val wrappers = clientPartners.mapNotNull { partner ->
                val bidderNetwork: ClientBidderNetwork?
                val timeInit: Long

                // Only a Success from the provider is used. An error leaves bidderNetwork null, so
                // the partner yields no wrapper and no result at all, not even an error result.
                val network =
                    (cachingMediationNetworkWrapperProvider.get(partner.classname) as? Either.Success)
                val networkWrapper = network?.value
                if (networkWrapper != null) {
                    // The init time is measured around initIfRequired. For example, a start of
                    // 1000 and an end of 1250 gives 250 ms, which is later added to every duration
                    // for this partner.
                    val startAt = timeProvider.nowInMilliseconds()
                    networkWrapper.initIfRequired(partner.toInitClientBidderPartner(), application, activityWeakReference)
                    timeInit = Duration.fromMilliseconds(timeProvider.nowInMilliseconds() - startAt).inMilliseconds()
                    // A network that is not a ClientBidderNetwork is treated like a missing one,
                    // and the partner is skipped.
                    bidderNetwork = networkWrapper.initializableNetwork as? ClientBidderNetwork
                } else {
                    bidderNetwork = null
                    timeInit = 0L
                }
                val listOfBidSlots = partner.bidConfig ?: return@mapNotNull null
                // Map keys are unique, so this keeps at most one entry. That yields at most one
                // wrapper per partner, holding that placement's slots.
                val slots = listOfBidSlots.filterKeys { key -> key == placementId }.values
                if (bidderNetwork != null) {
                    slots.map { bidSlot ->
                        ClientBidSlotWrapper(
                            bidSlot,
                            partner,
                            bidderNetwork,
                            timeInit
                        )
                    }
                } else {
                    null
                }
            }.flatten()

            // Each partner gets its own coroutine, but the slots inside one wrapper are requested
            // one after another, each with its own timeout. awaitAll keeps the results in wrapper
            // order, and coroutineScope cancels the siblings if one coroutine throws.
            wrappers.map { wrapper ->
                async {
                    wrapper.bidSlot.map { bidSlot ->
                        val timeoutResult: ClientBidResult =
                            timeoutResult(wrapper, bidSlot, configuration.getInitParams().auctionTimeout)
                        getClientBidResultWithTimeout(
                            wrapper.bidderNetwork,
                            bidSlot,
                            wrapper.partner,
                            wrapper.initTime,
                            timeoutResult
                        ) { configuration.getInitParams().auctionTimeout }
                    }
                }
            }.awaitAll().flatten()
        }

    /**
     * A partner qualifies only if its mode is CLIENT_BIDDING or CLIENT_AGGREGATOR and its
     * bidConfig holds this placement.
     */
    private fun Partner.hasClientBidConfig() =
        (mode == PartnerMode.CLIENT_BIDDING || mode == PartnerMode.CLIENT_AGGREGATOR)
                && bidConfig?.containsKey(placementId) == true

    /**
     * The reported duration is the init time plus the full timeout. For example, 250 ms of init
     * with a 3000 ms timeout gives 3250 ms.
     */
    private fun timeoutResult(
        wrapper: ClientBidSlotWrapper,
        bidSlot: BidSlot,
        timeoutMilliseconds: Long
    ) = ClientBidResult(
        ClientBidConfiguration(
            wrapper.partner.id,
            wrapper.partner.name,
            bidSlot
        ),
        error(InstanceError.Timeout),
        Duration.fromMilliseconds(wrapper.initTime + timeoutMilliseconds)
    )

    private suspend fun getClientBidResultWithTimeout(
        network: ClientBidderNetwork?,
        slot: BidSlot,
        partner: Partner?,
        initTime: Long,
        timeoutResult: ClientBidResult,
        auctionTimeout: () -> Long
    ): ClientBidResult {
        // The timeout covers only the bid request, because init has already finished.
        // withTimeoutOrNull yields null when the time runs out, and that null becomes the prepared
        // Timeout result.
        return withTimeoutOrNull(auctionTimeout.invoke()) {
            getClientBidResult(network!!, slot, partner!!, initTime)
        }
            ?: timeoutResult
    }

    private suspend fun getClientBidResult(
        network: ClientBidderNetwork,
        slot: BidSlot,
        partner: Partner,
        initTime: Long
    ): ClientBidResult {
        // Consent is read again for every bid request, so each request carries the consent held at
        // that moment.
        val consentConfiguration = ConsentConfiguration.from(cmpEnrichedConsentRepository.get())
        // If the factory cannot build an adapter, no bid is requested, and the result carries an
        // error with only the init time as its duration.
        val response = bidderAdapterFactory.create(network, slot, consentConfiguration)

        return when (response) {
            is Either.Success -> {
                XMediatorLogger.info(Category.prebid) { "($uuid) (pid:${partner.id}) Starting bidding with partner ${partner.name}" }
                XMediatorLogger.debug(Category.prebid) { "($uuid) (pid:${partner.id}) $partner" }
                // Only getBids is timed here. Its time is added to the init time, so 400 ms of
                // bidding after 250 ms of init is reported as 650 ms.
                val startedAt = timeProvider.nowInMilliseconds()
                val prebidResponse = response.value.getBids()
                val elapsedTime = timeProvider.nowInMilliseconds() - startedAt
                val duration = Duration.fromMilliseconds(elapsedTime)
                val clientBid = toClientBid(partner, prebidResponse)
                // The track name from a successful response takes precedence, and the partner name
                // is the fallback, including when getBids failed.
                val trackName = prebidResponse.getValue()?.trackName ?: partner.name

                ClientBidResult(
                    ClientBidConfiguration(
                        partner.id,
                        trackName,
                        slot
                    ),
                    clientBid,
                    Duration.fromMilliseconds(duration.inMilliseconds() + initTime)
                )
            }

            is Either.Error -> {
                // Every adapter-creation failure is reported as InvalidConfiguration, whatever the
                // factory's actual error was.
                ClientBidResult(
                    ClientBidConfiguration(
                        partner.id,
                        partner.name,
                        slot
                    ),
                    error(AdapterLoadError.InvalidConfiguration.toInstanceError()),
                    Duration.fromMilliseconds(initTime)
                )
            }
        }
    }

    private fun toClientBid(
        partner: Partner,
        response: Either<AdapterLoadError, BidderAdapterResponse>
    ): Either<InstanceError, ClientBid> =
        when (response) {
            is Either.Success -> {
                XMediatorLogger.info(Category.prebid) { "($uuid) (pid:${partner.id}) Success with CPM ${response.value.ecpm}" }
                // The local params are handed to LocalParamsPrebidRepository.store. Its return
                // value is combined with the server params, and the result becomes the bid's
                // params alongside the ecpm.
                LocalParamsPrebidRepository.store(response.value.localParams).plus(response.value.serverParams).let {
                    success(
                        ClientBid(
                            response.value.ecpm,
                            it
                        )
                    )
                }
            }

            is Either.Error -> {
                // The adapter's load error is converted to an InstanceError, so the result carries
                // the same error type as the timeout and configuration cases.
                val instanceError = response.error.toInstanceError()
                XMediatorLogger.info(Category.prebid) { "($uuid) (pid:${partner.id}) Failure with error $instanceError" }
                error(instanceError)
            }
        }
}
