/*
 * Declares the Retrofit endpoint that posts a waterfall request and returns the raw Response.
 * Callers therefore see the status and headers, and the decoded body may be null.
 */
package com.drabenex.xmediator.core.infrastructure.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO

internal interface WaterfallApi {

    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall")
    suspend fun find(
        @Body request: WaterfallRequestDTO
    ): Response<WaterfallResponseDTO>
}
