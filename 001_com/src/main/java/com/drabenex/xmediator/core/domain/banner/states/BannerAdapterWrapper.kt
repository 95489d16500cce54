package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * The snapshot is taken before clear, so the returned items outlive the clear.
 */
internal fun <E> MutableList<E>.copyAndClear(): List<E> {
    val copy = toList()
    clear()
    return copy
}

internal fun dispatchShowAction(
    requestListener: AdapterShowListener,
    action: ShowAction,
) {
    // Exhaustive over the sealed ShowAction, so a new subtype must be handled here.
    when (action) {
        ShowAction.Impression -> requestListener.onNetworkImpression()
        is ShowAction.FailedToShow -> requestListener.onFailedToShow(action.adapterShowError)
        ShowAction.Showed -> requestListener.onShowed()
        ShowAction.Clicked -> requestListener.onClicked()
        ShowAction.Dismissed -> requestListener.onDismissed()
    }
}
