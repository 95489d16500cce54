/*
 * Gives a stable identifier string: it returns the value stored under one DataStore key, and on
 * first use generates a UUID string and saves it there for later calls.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.drabenex.xmediator.core.domain.tracking.XIfaProvider
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class DataStoreXIfaProvider(
    private val dataStore: DataStore<Preferences>,
    private val uuidGenerator: UUIDGenerator = UUIDGenerator { UUID.randomUUID().toString() }
) : XIfaProvider {

    override suspend fun provide(): String {
        var xifa = dataStore.data.map { it[XIFA_KEY] }.first()
        if (xifa == null) {
            // No stored id yet: generate one and persist it
            val generatedXifa = uuidGenerator.generate()
            xifa = generatedXifa
            dataStore.edit {
                it[XIFA_KEY] = generatedXifa
            }
        }
        // On first use this returns the generated value held in memory, without reading the store
        // again.
        return xifa
    }

    companion object {
        val XIFA_KEY = stringPreferencesKey("xifa")
    }
}
