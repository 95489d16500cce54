/*
 * Fetches the initialization configuration and applies its side effects before returning the
 * domain response. Inside handleRequest, the response toggles become the global toggles and are
 * logged. They then decide whether the stored remote logging settings are cleared, rewritten, or
 * both. Finally, the DTO is converted, and the names of its bidding partners are stored in the
 * prebid partners repository.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.handleRequest
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class InitializationRepositoryDefault(
    private val api: InitializationApi,
    private val loggerRepository: LoggerRepository,
    private val prebidPartnerRepository: PrebidPartnersRepository
) : InitializationRepository {

    /**
     * Returns an InitResponse, or an HttpError once handleRequest has handled the call.
     */
    override suspend fun find(request: InitializationRequest): Either<HttpError, InitResponse> {
        return handleRequest {
            val dto = api.find(InitializationRequestDTO.from(request))
            val toggles = dto.toggles

            // Toggles are installed globally before logToggles runs, because it reads
            // XMediatorToggles.all and would otherwise log the old values.
            XMediatorToggles.setInternalToggles(toggles)

            logToggles()

            // The reset check comes before the enabled check, so when both toggles arrive the
            // stored logging settings are wiped first and then rewritten from the new toggles.
            if (toggles.contains("xmediator_x3m_remote_logging_reset")) {
                loggerRepository.clear()
            }
            if (toggles.contains("xmediator_x3m_remote_logging_enabled")) {
                loggerRepository.save(toggles)
            }
            dto.toInitResponse()
                .also { savePrebidPartners(it) }
        }
    }

    private fun logToggles() {
        XMediatorLogger.debug(Category.init) { "Toggles: ${XMediatorToggles.all}" }
    }

    /**
     * Only partners in CLIENT_BIDDING or SERVER_BIDDING mode are kept, and only their names are
     * passed on; with no such partners an empty list is saved.
     */
    private fun savePrebidPartners(response: InitResponse) {
        val partners = response.partners
            .filter { it.mode == PartnerMode.CLIENT_BIDDING || it.mode == PartnerMode.SERVER_BIDDING }

        prebidPartnerRepository.save(partners.map { it.name })
    }
}
