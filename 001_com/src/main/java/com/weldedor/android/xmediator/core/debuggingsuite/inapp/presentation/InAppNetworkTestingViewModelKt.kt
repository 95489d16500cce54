/*
 * Drives the live-testing screen. On creation it either sends an exit navigation or publishes the
 * partner list; each selection or stop writes the preferences store, then republishes the list
 * with the selected flag recomputed from GetSelectedNetwork. Work runs on an IO scope with a
 * supervisor job, so one failing launch does not cancel the others. Navigation goes through a
 * buffered channel, so an exit sent before the screen collects is held until it is collected.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * Lists the partners of the SDK's initialization (null before it: the screen then exits) and keeps
 * the one chosen for live testing in the store that GetSelectedNetwork reads.
 */
internal class InAppNetworkTestingViewModel(
    private val partners: List<Partner>?,
    private val getSelectedNetwork: GetSelectedNetwork,
    private val dataStore: () -> DataStore<Preferences>?,
    dispatchers: CoroutineDispatchers,
) : InAppNetworkTestingContract {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.IO)
    private val navigationEvents = Channel<Navigation>(Channel.BUFFERED)

    override val networks = MutableStateFlow<List<PartnerUI>>(emptyList())
    override val navigation: Flow<Navigation> = navigationEvents.receiveAsFlow()

    init {
        scope.launch {
            if (partners == null) {
                XMediatorLogger.info(Category.debuggingSuite) { "No networks to test before the SDK is initialized" }
                navigationEvents.send(Navigation.Exit)
            } else {
                refresh()
            }
        }
    }

    override fun onNetworkSelected(position: Int) {
        // The position is read synchronously against the currently published list; a position
        // outside its range throws here, before any coroutine starts.
        val network = networks.value[position].name
        scope.launch { select(network) }
    }

    override fun stopTest() {
        scope.launch { select(null) }
    }

    private suspend fun select(network: String?) {
        XMediatorLogger.info(Category.debuggingSuite) { "Live testing network: $network" }
        // If the store provider returns null, nothing is written, but the list is still refreshed
        // from whatever GetSelectedNetwork reports.
        dataStore()?.edit {
            if (network == null) it.remove(GetSelectedNetwork.SELECTED_NETWORK) else it[GetSelectedNetwork.SELECTED_NETWORK] = network
        }
        refresh()
    }

    private suspend fun refresh() {
        val selected = getSelectedNetwork.execute()
        // Example: partners A and B with B stored publish [A false, B true]; with nothing stored,
        // both are false.
        networks.value = partners.orEmpty().map { PartnerUI(it.name, it.name == selected) }
    }
}
