/*
 * Forwards all logging to a RemoteLoggingAppender. It also keeps the last metadata and log config
 * it was given, so update can push them again. Update also refreshes the config from
 * LoggerRepository.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.domain.papertrail.RemoteLoggingAppender
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender

/**
 * Wraps RemoteLoggingAppender so it can be updated with metadata and logging configuration
 */
internal class RemoteLoggingAppenderWrapper(
    private val repository: LoggerRepository,
    private val remoteAppender: RemoteLoggingAppender = RemoteLoggingAppender()
) : LogConfigAware, LoggingAppender by remoteAppender {

    private var metadata: Metadata? = null

    private var logConfig: LogConfig? = null

    private val tag = "RemoteAppenderWrapper"

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
        remoteAppender.setMetadata(metadata)
    }

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
        remoteAppender.setLogConfig(logConfig)
    }

    fun update() {
        // Re-sends the kept metadata; this does nothing if none was set yet.
        metadata?.let { setMetadata(it) }
        // The repository's config replaces the kept one only while logging is enabled. Otherwise
        // the previous config, possibly null, is kept.
        logConfig = when (repository.isLoggingEnabled()) {
            true -> repository.getLogConfig()
            else -> logConfig
        }
        logConfig?.let { setLogConfig(it) }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RemoteLoggingAppenderWrapper

        // tag is the same constant in every instance, so any two wrappers are equal and share one
        // hash code.
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }
}
