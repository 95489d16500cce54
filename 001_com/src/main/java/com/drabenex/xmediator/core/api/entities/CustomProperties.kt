package com.drabenex.xmediator.core.api.entities

/**
 * Key/value pairs the app attaches to a load or to its user; they travel with the requests.
 */
public data class CustomProperties(val all: Map<String, Any> = emptyMap())
