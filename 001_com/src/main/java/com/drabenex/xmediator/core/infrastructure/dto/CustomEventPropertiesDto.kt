/*
 * Offers a factory that returns the all value of the given CustomProperties itself; because the
 * constructor is private, no instance is ever made.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties

internal class CustomEventPropertiesDto private constructor() {
    companion object {
        fun from(customProperties: CustomProperties) = customProperties.all
    }
}
