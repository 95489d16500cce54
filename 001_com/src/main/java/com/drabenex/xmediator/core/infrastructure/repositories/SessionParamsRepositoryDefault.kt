/*
 * Serves the session id straight from the SessionManager on each call. It also holds one
 * InitParams value that saveInitParams replaces whole.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.domain.initialization.SessionManager
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitParams

/**
 * The session manager's current session id, and the timeouts the init answer set (defaults until
 * then).
 */
internal class SessionParamsRepositoryDefault(private val sessionManager: SessionManager) : SessionParamsRepository {

    /**
     * Volatile so a save on one thread is seen by getInitParams on another. Both timeouts are
     * swapped as one object, so a reader never sees a new timeout paired with an old one.
     */
    @Volatile
    private var initParams = InitParams(DEFAULT_INIT_TIMEOUT, DEFAULT_AUCTION_TIMEOUT)

    override fun getSessionId(): String = sessionManager.sessionId

    override fun getInitParams(): InitParams = initParams

    fun saveInitParams(initParams: InitParams) {
        this.initParams = initParams
    }

    companion object {
        /**
         * InitResponseDTO also falls back to these when the init answer omits a timeout.
         */
        const val DEFAULT_INIT_TIMEOUT = 5000L
        const val DEFAULT_AUCTION_TIMEOUT = 3000L
    }
}
