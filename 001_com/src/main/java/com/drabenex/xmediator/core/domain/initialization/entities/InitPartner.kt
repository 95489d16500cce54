/*
 * Describes one partner to initialize: class name, name and parameter map.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class InitPartner(
    val classname: String,
    val name: String,
    val params: Map<String, Any>
)
