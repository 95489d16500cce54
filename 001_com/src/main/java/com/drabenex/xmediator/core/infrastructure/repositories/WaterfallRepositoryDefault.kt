/*
 * Requests a waterfall from the API and converts the response into a domain Waterfall. Conversion
 * happens inside handleRequest, so the error thrown for a failed status or missing body goes to
 * that wrapper. The confidence and autorefresh fields fall back to defaults when the server omits
 * them.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.banner.AutorefreshTime
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.handleRequest
import retrofit2.Response

internal class WaterfallRepositoryDefault(private val api: WaterfallApi) : WaterfallRepository {

    override suspend fun find(request: WaterfallRequest): Either<HttpError, Waterfall> {
        return handleRequest {
            val dto = api.find(WaterfallRequestDTO.from(request))
            dto.toWaterfall()
        }
    }

    private fun Response<WaterfallResponseDTO>.toWaterfall(): Waterfall {
        val body = body()
        return when {
            // Both checks are needed, since a successful status can still come with a null body.
            isSuccessful && body != null -> {
                val instances = body.instances.map { it.toConfiguration() }
                val confidence = body.confidence
                // Without a confidence block, the threshold becomes -1 and the timeout
                // Long.MAX_VALUE.
                val threshold = confidence?.threshold?.toInt() ?: -1
                val timeout = confidence?.timeout ?: Long.MAX_VALUE
                val autorefreshTime = body.resolveAutorefreshTime()
                // Fast impression instances stay null when absent, whereas instances is always
                // mapped.
                val fastImpressionInstances = body.fastImpressionInstances?.map { it.toConfiguration() }

                Waterfall(
                    id = body.waterfallId,
                    lifecycleId = body.lifecycleId,
                    instances = instances,
                    fastImpressionInstances = fastImpressionInstances,
                    confidenceThreshold = threshold,
                    confidenceTimeout = timeout,
                    autoRefresh = autorefreshTime,
                    notifyParams = body.notifyParams
                )
            }
            else -> error("${code()} - $body")
        }
    }

    /**
     * With the disable toggle on, null or 0 gives Never and 45000 gives Milliseconds(45000). With
     * it off, null or 0 gives Milliseconds(30000) and 45000 gives Milliseconds(45000).
     */
    private fun WaterfallResponseDTO.resolveAutorefreshTime(): AutorefreshTime {
        // an autoRefresh of 0 is treated the same as a missing one
        val autoRefresh = if (autoRefresh == 0L) null else autoRefresh
        return if (XMediatorToggles.isAllowBannerDisableAutorefresh) {
            autoRefresh?.run(AutorefreshTime::Milliseconds) ?: AutorefreshTime.Never
        } else {
            AutorefreshTime.Milliseconds(autoRefresh ?: 30000L)
        }
    }
}
