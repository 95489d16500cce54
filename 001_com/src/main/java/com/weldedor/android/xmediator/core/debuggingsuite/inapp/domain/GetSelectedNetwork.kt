package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * The network chosen for live testing in the debugging suite (null when none): the waterfall then
 * keeps only that network's instances. None before the SDK has its app's store.
 */
internal class GetSelectedNetwork(private val dataStore: () -> DataStore<Preferences>?) {
    suspend fun execute(): String? = dataStore()?.data?.first()?.get(SELECTED_NETWORK)

    companion object {
        val SELECTED_NETWORK = stringPreferencesKey("live_testing_selected_network")
    }
}
