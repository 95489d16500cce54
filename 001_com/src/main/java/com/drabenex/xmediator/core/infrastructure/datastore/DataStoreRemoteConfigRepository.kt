/*
 * Keeps the remote config map of the init answer in a DataStore string preference as JSON and
 * serves single keys from an in-memory copy. The first read loads the stored JSON once and caches
 * it, blocking the calling thread while DataStore answers. save writes the preference first and
 * then replaces the cache, so reads after save see the new values without reloading.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.initialization.RemoteConfigRepository
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The remote configuration values of the last init answer, kept as one JSON object in the SDK's
 * DataStore, so the values of the previous start are there before the next answer arrives.
 */
internal class DataStoreRemoteConfigRepository(private val dataStore: DataStore<Preferences>) : RemoteConfigRepository {
    private val gson = Gson()

    /**
     * Volatile so a cache set by save or by a first load on one thread is seen by reads on other
     * threads.
     */
    @Volatile
    private var values: JsonObject? = null

    /**
     * A missing preference yields an empty object, so hasKey is false and getConfig null for every
     * key. Two threads that both find the cache empty may each load, but both store the same
     * content.
     */
    private fun values(): JsonObject = values ?: runBlocking {
        dataStore.data.first()[REMOTE_CONFIG]?.let { gson.fromJson(it, JsonObject::class.java) } ?: JsonObject()
    }.also { values = it }

    /**
     * A value that Gson can't turn into classOf gives null, the same as an absent key, e.g. an
     * object value asked for as Integer.
     */
    override fun <K : Any> getConfig(key: String, classOf: Class<K>): K? =
        values().get(key)?.let { runCatching { gson.fromJson(it, classOf) }.getOrNull() }

    override fun hasKey(key: String): Boolean = values().has(key)

    override suspend fun save(values: Map<String, Any>) {
        // toJsonTree of a Map yields a JsonObject, so asJsonObject doesn't fail for a map of plain
        // values.
        val json = gson.toJsonTree(values).asJsonObject
        dataStore.edit { it[REMOTE_CONFIG] = json.toString() }
        this.values = json
        XMediatorLogger.debug(Category.RemoteConfig) { "Remote config: $json" }
    }

    private companion object {
        val REMOTE_CONFIG = stringPreferencesKey("remote_config")
    }
}
