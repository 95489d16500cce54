package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * The backend's answer to the init request: the partners to mediate, and whether this is a test
 * device with local logs on.
 */
internal data class InitResponse(
    val isTestDevice: Boolean,
    val enableLocalLogs: Boolean,
    val partners: List<Partner>,
)
