/*
 * Defines the lookup that turns an initialization request into an init response. Failures come
 * back as an HttpError on the error side of the Either.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest

internal interface InitializationRepository {
    suspend fun find(initializationRequest: InitializationRequest): Either<HttpError, InitResponse>
}
