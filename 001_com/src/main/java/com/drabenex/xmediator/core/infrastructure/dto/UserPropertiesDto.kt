/*
 * Flattens UserProperties into a map: a non-blank userId goes under app_user_id, then every custom
 * property is added.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.UserProperties

class UserPropertiesDto private constructor() {
    companion object {
        internal fun from(userProperties: UserProperties): Map<String, Any?> = buildMap {
            userProperties.userId
                ?.takeIf { it.isNotBlank() }
                ?.let { put("app_user_id", it) }

            // This runs last, so a custom app_user_id key replaces the userId.
            putAll(userProperties.customProperties.all)
        }
    }
}
