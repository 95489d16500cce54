package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.xmediator.core.api.entities.MediationResult

/**
 * The SDK's mediation callback: hands the networks' results to the engine on the background thread.
 */
internal class MediationResultCallback(
    private val callback: UnityMediationCallback,
) : (MediationResult) -> Unit {
    override fun invoke(mediationResult: MediationResult) {
        XMediatorSdkProxy.runOnBackgroundThread { callback.onComplete(mediationResult) }
    }
}
