/*
 * The show events a banner adapter can report, kept as values so they can be buffered and
 * replayed; only a failure carries data, its AdapterShowError.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

sealed class ShowAction {
    internal object Impression : ShowAction()

    internal data class FailedToShow(
        val adapterShowError: AdapterShowError,
    ) : ShowAction()

    internal object Showed : ShowAction()

    internal object Clicked : ShowAction()

    internal object Dismissed : ShowAction()
}
