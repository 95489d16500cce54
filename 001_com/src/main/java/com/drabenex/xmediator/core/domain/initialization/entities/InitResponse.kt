package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration
import kotlin.time.Duration

/**
 * The backend's answer to the init request: the partners to mediate, whether this is a test
 * device with local logs on, the timeouts, the session's inactive time, the fullscreen ad buffer
 * to keep (none when null) and the remote configuration values.
 */
internal data class InitResponse(
    val isTestDevice: Boolean,
    val enableLocalLogs: Boolean,
    val partners: List<Partner>,
    val initParams: InitParams? = null,
    val inactiveSessionTime: Duration? = null,
    val bufferConfiguration: BufferConfiguration? = null,
    val remoteConfig: Map<String, Any> = emptyMap(),
)
