package com.drabenex.xmediator.core.utils.logging.appenders

import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.Metadata

/**
 * An appender that is told what to log and what to send with it.
 */
interface LogConfigAware {
    fun setMetadata(metadata: Metadata)

    fun setLogConfig(logConfig: LogConfig)
}
