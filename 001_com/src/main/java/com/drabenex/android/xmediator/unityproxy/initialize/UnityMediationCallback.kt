package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.xmediator.core.api.entities.MediationResult

/**
 * Implemented by the engine: told how the networks started at initialization, off the main thread.
 */
interface UnityMediationCallback {
    fun onComplete(mediationResult: MediationResult)
}
