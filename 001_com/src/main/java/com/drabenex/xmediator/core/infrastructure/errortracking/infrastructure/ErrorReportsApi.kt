/*
 * Retrofit call that POSTs an ErrorReportDto body to xmediator/error; returning Response lets
 * callers check the HTTP status.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ErrorReportsApi {

    @POST("xmediator/error")
    suspend fun report(@Body errorReport: ErrorReportDto): Response<Unit>
}
