package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.xmediator.core.api.entities.InitResult

/**
 * The SDK's init callback: logs the engine's version, then hands the result to the engine on the
 * background thread.
 */
internal class InitResultCallback(
    private val callback: UnityInitCallback,
    private val unityVersion: String,
) : (InitResult) -> Unit {
    override fun invoke(initResult: InitResult) {
        XMediatorSdkProxy.logUnityVersion(unityVersion)
        XMediatorSdkProxy.runOnBackgroundThread { callback.onComplete(initResult) }
    }
}
