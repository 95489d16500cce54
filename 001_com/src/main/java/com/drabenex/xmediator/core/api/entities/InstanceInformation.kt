/*
 * Identifies an instance by id, name and classname, along with its ecpm value.
 */
package com.drabenex.xmediator.core.api.entities

public data class InstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
)
