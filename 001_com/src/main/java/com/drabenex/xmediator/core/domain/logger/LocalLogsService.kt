/*
 * Contract for starting local logging and for updating it from each init response.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse

internal interface LocalLogsService {

    suspend fun init()

    suspend fun update(response: InitResponse)
}
