package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.initialization.entities.InitParams

/**
 * The current session id and the timeouts the init answer set.
 */
internal interface SessionParamsRepository {
    fun getSessionId(): String

    fun getInitParams(): InitParams
}
