/*
 * A keyed config store with nullable typed reads, key checks and a suspending bulk save.
 */
package com.drabenex.xmediator.core.domain.initialization

internal interface RemoteConfigRepository {
    fun <K : Any> getConfig(
        key: String,
        classOf: Class<K>,
    ): K?

    fun hasKey(key: String): Boolean
    suspend fun save(values: Map<String, Any>)
}
