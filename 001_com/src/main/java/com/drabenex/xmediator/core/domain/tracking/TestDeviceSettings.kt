/*
 * Holds whether this is a test device and whether local logs are on.
 */
package com.drabenex.xmediator.core.domain.tracking

internal data class TestDeviceSettings(val isTestDevice: Boolean, val enableLocalLogs: Boolean)
