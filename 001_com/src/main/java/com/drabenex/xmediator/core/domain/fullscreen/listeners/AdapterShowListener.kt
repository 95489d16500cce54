package com.drabenex.xmediator.core.domain.fullscreen.listeners

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * What an adapter reports while its ad is shown. onNetworkImpression is the network's own
 * impression count.
 */
interface AdapterShowListener {
    fun onShowed()

    fun onFailedToShow(adapterShowError: AdapterShowError)

    fun onClicked()

    fun onDismissed()

    fun onNetworkImpression()
}
