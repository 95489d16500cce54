/*
 * Bridges the consent action to the screen. At construction it starts collecting
 * GetNetworksConsent's flow on a computation-dispatcher scope and stores each value in a state
 * flow, which the activity reads as a plain Flow. Errors are logged, and onCleared cancels the
 * scope.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class CMPVendorsViewModel(
    private val getNetworksConsent: GetNetworksConsent,
    private val viewModelScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().computation)
) {
    /**
     * Logs a failure of the collecting coroutine; the state then keeps its last value.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        XMediatorLogger.error(Category.debuggingSuite, CMPVendorsViewModelExceptionMessage(throwable))
    }

    /**
     * Starts at NotAvailable so collectors get a value before the action emits.
     */
    private val _networksConsent = MutableStateFlow<NetworksConsent>(NetworksConsent.NotAvailable)
    val networksConsent: Flow<NetworksConsent> = _networksConsent

    init {
        viewModelScope.launch(exceptionHandler) {
            getNetworksConsent.execute().collect {
                _networksConsent.value = it
            }
        }
    }

    fun onCleared() {
        viewModelScope.cancel()
    }
}
