/*
 * Keeps only the last UserProperties passed to update, starting from a default instance, and
 * returns that same object when read.
 */
package com.drabenex.xmediator.core.domain.userproperties

import com.drabenex.xmediator.core.api.entities.UserProperties

internal class UserPropertiesService {

    private var properties = UserProperties()

    fun update(userProperties: UserProperties) {
        properties = userProperties
    }

    val allProperties: UserProperties
        get() = properties
}
