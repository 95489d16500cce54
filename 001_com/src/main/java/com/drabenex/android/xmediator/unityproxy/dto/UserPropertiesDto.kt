/*
 * Converts user settings received from Unity into the core UserProperties entity.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.UserProperties

class UserPropertiesDto(
    val userId: String?,
    val customProperties: CustomPropertiesDto?,
) {
    /**
     * Custom properties are converted only when present; a null value selects the one-argument
     * constructor.
     */
    internal fun toUserProperties(): UserProperties = if (customProperties != null) {
        UserProperties(userId, customProperties.toCustomProperties())
    } else {
        UserProperties(userId)
    }
}
