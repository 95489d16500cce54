package com.drabenex.xmediator.core.infrastructure.repositories

/**
 * Where the remote-logging settings that the init answer's toggles carry are kept.
 */
interface LoggerRepository {
    fun save(toggles: Set<String>)

    fun clear()
}
