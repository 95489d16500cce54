/*
 * Sends a tracking event to the endpoint named after the event, with the payload converted to the
 * notification body. The result is an Either of HttpError or Unit.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.Event
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.NotifierRepository
import com.drabenex.xmediator.core.infrastructure.api.NotifierApi
import com.drabenex.xmediator.core.infrastructure.dto.NotificationPayloadDto
import com.drabenex.xmediator.core.infrastructure.dto.eventName
import com.drabenex.xmediator.core.utils.handleRequest

/**
 * Posts each event to its endpoint; a non-2xx answer is an error like a failed request.
 */
internal class NotifierRepositoryDefault(private val notifierApi: NotifierApi) : NotifierRepository {

    override suspend fun notify(event: Event, payload: NotificationPayload): Either<HttpError, Unit> = handleRequest {
        val response = notifierApi.notify(event.eventName(), NotificationPayloadDto.from(payload))
        // error() throws IllegalStateException with the status code and body text, e.g. "503 -
        // null" when there is no error body. The throw inside handleRequest is what turns a
        // non-2xx answer into a failure.
        if (!response.isSuccessful) error("${response.code()} - ${response.errorBody()?.string()}")
    }
}
