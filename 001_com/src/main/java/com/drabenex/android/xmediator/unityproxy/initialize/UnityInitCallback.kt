package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.xmediator.core.api.entities.InitResult

/**
 * Implemented by the engine: told once how initialization ended, off the main thread.
 */
interface UnityInitCallback {
    fun onComplete(initResult: InitResult)
}
