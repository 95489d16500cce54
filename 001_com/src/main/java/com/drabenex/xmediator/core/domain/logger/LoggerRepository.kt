package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.papertrail.LogConfig

/**
 * The remote-logging settings: written from the init answer's toggles (the infrastructure side)
 * and read back as the remote appender's configuration.
 */
internal interface LoggerRepository : com.drabenex.xmediator.core.infrastructure.repositories.LoggerRepository {
    fun isLoggingEnabled(): Boolean

    fun getLogConfig(): LogConfig
}
