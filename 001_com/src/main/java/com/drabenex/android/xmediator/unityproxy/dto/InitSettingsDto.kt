package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitSettings

/**
 * The engine's initialization settings; InitSettings has no fields yet, so neither has this.
 */
class InitSettingsDto {
    internal fun toInitSettings(): InitSettings = InitSettings()
}
