/*
 * save and attach both run under one mutex, so they never interleave. save updates the in-memory
 * copy, marks it as saved and writes it, which does nothing while no store is attached. attach
 * then writes the in-memory consent if save ran before it, or otherwise loads the stored values
 * into sync. sync can be read at any time without suspending.
 */
package com.drabenex.xmediator.core.infrastructure.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The consent the app gave, kept in the SDK's DataStore. The app may give it before the SDK is
 * initialized: it is then held in memory and written once the store is attached at init.
 */
internal class DataStoreConsentRepository {
    @Volatile
    var sync: ConsentInformation = ConsentInformation()
        private set

    /**
     * Set once save has run; it tells attach that the copy in memory is newer than the store and
     * must win.
     */
    private var saved = false
    private var dataStore: DataStore<Preferences>? = null
    private val mutex = Mutex()

    suspend fun attach(dataStore: DataStore<Preferences>) = mutex.withLock {
        this.dataStore = dataStore
        if (saved) {
            write(sync)
        } else {
            // With no earlier save, the stored keys are read once, and a key that was never
            // written reads as null.
            val stored = dataStore.data.first()
            sync = ConsentInformation(stored[HAS_USER_CONSENT], stored[DO_NOT_SELL])
        }
    }

    suspend fun save(consentInformation: ConsentInformation) = mutex.withLock {
        sync = consentInformation
        saved = true
        write(consentInformation)
    }

    private suspend fun write(consentInformation: ConsentInformation) {
        // A null field removes its key, so a value that was cleared doesn't linger from an earlier
        // save.
        dataStore?.edit { preferences ->
            consentInformation.hasUserConsent?.let { preferences[HAS_USER_CONSENT] = it } ?: preferences.remove(HAS_USER_CONSENT)
            consentInformation.doNotSell?.let { preferences[DO_NOT_SELL] = it } ?: preferences.remove(DO_NOT_SELL)
        }
    }

    private companion object {
        val HAS_USER_CONSENT = booleanPreferencesKey("has_user_consent")
        val DO_NOT_SELL = booleanPreferencesKey("do_not_sell")
    }
}
