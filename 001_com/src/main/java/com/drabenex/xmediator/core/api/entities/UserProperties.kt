/*
 * The app's user: an optional id plus custom properties, empty by default.
 */
package com.drabenex.xmediator.core.api.entities

public data class UserProperties @JvmOverloads constructor(
    val userId: String? = null,
    val customProperties: CustomProperties = CustomProperties(),
)
