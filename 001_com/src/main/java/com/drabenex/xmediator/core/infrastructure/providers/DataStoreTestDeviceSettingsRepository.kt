/*
 * Keeps two boolean device settings in a Preferences DataStore. Each getter reads one snapshot of
 * the store and treats a missing key as false. Saving writes both keys together, so reads after
 * any save find both values set.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class DataStoreTestDeviceSettingsRepository(
    private val dataStore: DataStore<Preferences>
) : TestDeviceSettingsRepository {

    /**
     * first() suspends until the store emits its current snapshot, then stops collecting; an
     * absent key maps to null, which the elvis turns into false.
     */
    override suspend fun isTestDevice(): Boolean = dataStore.data
        .map { preferences -> preferences[isTestDeviceKey] }
        .first() ?: false

    override suspend fun areLocalLogsEnabled(): Boolean = dataStore.data
        .map { preferences -> preferences[enableLocalLogsKey] }
        .first() ?: false

    override suspend fun save(settings: TestDeviceSettings?) {
        // One edit writes both flags, so they are stored together or not at all. No settings store
        // both as false, as they read when unset.
        dataStore.edit {
            it[isTestDeviceKey] = settings?.isTestDevice ?: false
            it[enableLocalLogsKey] = settings?.enableLocalLogs ?: false
        }
    }

    companion object {
        /**
         * These key names identify the stored values, so renaming either would make earlier saved
         * flags read as false.
         */
        private val isTestDeviceKey = booleanPreferencesKey("is_test_device")
        private val enableLocalLogsKey = booleanPreferencesKey("enable_local_logs")
    }
}
