/*
 * Declares the Retrofit endpoint for reporting waterfall tracking events. The event name, taken
 * from the companion constants, becomes the last path segment.
 */
package com.drabenex.xmediator.core.infrastructure.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto

internal interface NotifierApi {

    /**
     * These are the path segments that notify accepts; Event.eventName maps each tracking event to
     * one of them.
     */
    companion object EventName {
        const val MATCHED_REQUEST = "matched-request"
        const val UNMATCHED_REQUEST = "unmatched-request"
        const val IMPRESSION = "impression"
        const val IMPRESSION_ERROR = "impression-error"
        const val CLICK = "click"
        const val EARNED_REWARD = "earned-reward"
    }

    /**
     * The payload may be null. Returning Response<Unit> lets callers check the HTTP status rather
     * than catch an exception on a non-2xx reply.
     */
    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall/{eventName}")
    suspend fun notify(
        @Path("eventName") eventName: String,
        @Body payload: NotificationPayloadDto?
    ): Response<Unit>
}
