/*
 * A fun interface, so a lambda can stand for the generator. The default returns a new random UUID
 * string on each call.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import java.util.UUID

internal fun interface UUIDGenerator {
    fun generate(): String
}

/**
 * A random UUID each call.
 */
internal class DefaultUUIDGenerator : UUIDGenerator {
    override fun generate(): String = UUID.randomUUID().toString()
}
