/*
 * Declares the Retrofit endpoint that posts an initialization request as JSON and suspends until
 * the decoded response arrives.
 */
package com.drabenex.xmediator.core.infrastructure.api

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO

internal interface InitializationApi {

    /**
     * Because the return type is not wrapped in Response, a non-2xx reply throws an HttpException
     * instead of returning.
     */
    @Headers("X-Api-Version: 3")
    @POST("xmediator/init")
    suspend fun find(
        @Body request: InitializationRequestDTO
    ): InitResponseDTO
}
