package com.drabenex.xmediator.core.utils.logging

/**
 * Facts about the running app and session that a remote appender sends with its log lines.
 */
data class Metadata(val values: Map<String, String>)
