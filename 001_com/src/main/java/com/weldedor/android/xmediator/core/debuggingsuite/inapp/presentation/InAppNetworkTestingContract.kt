package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

/**
 * The networks that can be tested live, the one under test marked, and the screen's navigation.
 */
internal interface InAppNetworkTestingContract {
    val networks: Flow<List<PartnerUI>>
    val navigation: Flow<Navigation>

    fun onNetworkSelected(position: Int)

    fun stopTest()
}

internal sealed class Navigation {
    object Exit : Navigation()
}
