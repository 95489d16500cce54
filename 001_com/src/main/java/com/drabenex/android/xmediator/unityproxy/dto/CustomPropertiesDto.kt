package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties

/**
 * Key/value pairs the engine attaches to a load or to its user.
 */
class CustomPropertiesDto(val properties: Map<String, Any>) {
    internal fun toCustomProperties(): CustomProperties = CustomProperties(properties)
}
