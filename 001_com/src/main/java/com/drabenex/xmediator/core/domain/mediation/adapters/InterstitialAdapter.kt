/*
 * Base class for interstitial adapters. Subclasses supply onLoad, onShowed, onDestroy and isReady,
 * and the public load, show and destroy methods wrap them with bookkeeping and error handling.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.short
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

abstract class InterstitialAdapter : Loadable, Showable {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Records whether load was ever called. It is never reset, so destroy stays enabled
     * afterwards.
     */
    private val loaded = AtomicBoolean(false)
    private val uuid = UUID.randomUUID().short()

    private fun logWarning(message: () -> String) =
        XMediatorLogger.warning { "(InterstitialAdapter: $uuid) ${message()}" }

    protected abstract fun onShowed(activity: Activity)

    override fun show(activity: Activity) {
        try {
            onShowed(activity)
        } catch (e: Exception) {
            // The exception is not rethrown. The show listener receives ShowFailed with errorName
            // "show_exception", and if no listener is set the failure is only logged.
            logWarning { "Show exception: ${e.message}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(errorName = "show_exception"))
        }
    }

    abstract fun isReady(): Boolean

    protected abstract fun onLoad()

    override fun load() {
        // This is set before onLoad runs, so destroy still cleans up if onLoad throws.
        loaded.set(true)
        onLoad()
    }

    protected abstract fun onDestroy()

    override fun destroy() {
        // An adapter that was never loaded is neither watched for leaks nor given onDestroy.
        if (loaded.get()) {
            LeakDetectorDefault.watch(this, "InterstitialAdapter received destroy()")
            onDestroy()
        }
    }
}
