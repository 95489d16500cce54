/*
 * Wraps a network banner adapter. Show events that arrive before any show listener is set are
 * buffered and replayed in order; the load listener, view, impression awareness, load and destroy
 * pass straight through. The two helpers below drain a list and route each ShowAction to its
 * listener callback.
 */
package com.drabenex.xmediator.core.domain.banner.states

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * A network's banner as the waterfall hands it on: what the network reports while no show
 * listener is set yet (an impression or a click right after the load) is kept, and replayed in
 * order to the show listener once it is set.
 */
internal class BannerAdapterWrapper(private val adapter: BannerAdapter) : BannerAdapter {
    /**
     * Holds events in arrival order; it is emptied on replay and on destroy.
     */
    private val pendingActions = mutableListOf<ShowAction>()

    override var showListener: AdapterShowListener? = null
        set(value) {
            field = value
            // The buffer is copied and emptied before dispatch, so events raised during replay go
            // directly to the new listener instead of changing the list mid-iteration; setting
            // null makes events buffer again.
            if (value != null) pendingActions.copyAndClear().forEach { dispatchShowAction(value, it) }
        }

    override var loadListener: LoadableListener?
        get() = adapter.loadListener
        set(value) {
            adapter.loadListener = value
        }

    override val view: View?
        get() = adapter.view

    override val networkImpressionAware: Boolean
        get() = adapter.networkImpressionAware

    init {
        // Installed once at construction, so every event from the network passes through onAction.
        adapter.showListener = object : AdapterShowListener {
            override fun onShowed() = onAction(ShowAction.Showed)

            override fun onFailedToShow(adapterShowError: AdapterShowError) =
                onAction(ShowAction.FailedToShow(adapterShowError))

            override fun onClicked() = onAction(ShowAction.Clicked)

            override fun onDismissed() = onAction(ShowAction.Dismissed)

            override fun onNetworkImpression() = onAction(ShowAction.Impression)
        }
    }

    private fun onAction(action: ShowAction) {
        val listener = showListener
        if (listener == null) pendingActions.add(action) else dispatchShowAction(listener, action)
    }

    override fun load() = adapter.load()

    override fun destroy() {
        pendingActions.clear()
        adapter.destroy()
    }
}

/**
 * Returns a snapshot and empties the list: [Showed, Clicked] comes back as that list while the
 * original becomes empty.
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
    // Exhaustive over the sealed ShowAction, so every kind maps to exactly one listener call.
    when (action) {
        ShowAction.Impression -> requestListener.onNetworkImpression()
        is ShowAction.FailedToShow -> requestListener.onFailedToShow(action.adapterShowError)
        ShowAction.Showed -> requestListener.onShowed()
        ShowAction.Clicked -> requestListener.onClicked()
        ShowAction.Dismissed -> requestListener.onDismissed()
    }
}
