/*
 * Public rewarded ad handle that forwards each call and the listener to a Fullscreen instance,
 * which holds the real state. Instances come from create, which asks DIComponent to build one only
 * after initialization. Callers then set a listener, load, check isReady, show with an Activity,
 * and destroy when done. Unlike Interstitial, its listener also receives reward events.
 */
package com.drabenex.xmediator.core.api

import android.app.Activity
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.RewardListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.fullscreen.Fullscreen

public class Rewarded internal constructor(private val fullscreen: Fullscreen) {

    /** A unique identifier for the class instance. */
    private val uuid: String = fullscreen.uuid

    public fun destroy() {
        fullscreen.destroy()
    }

    /**
     * The setter stores one object as the load, show and reward listener, so null clears all
     * three. The getter reads only the load side and returns null when that object is not a
     * Rewarded.Listener.
     */
    public var listener: Listener?
        get() = fullscreen.loadListener as? Listener
        set(value) {
            fullscreen.loadListener = value
            fullscreen.showListener = value
            fullscreen.rewardListener = value
        }

    public fun isReady(): Boolean {
        return fullscreen.isReady()
    }

    @JvmOverloads
    public fun load(customProperties: CustomProperties = CustomProperties()) {
        fullscreen.load(customProperties)
    }

    public fun show(activity: Activity) {
        fullscreen.show(activity)
    }

    public interface Listener : LoadListener, ShowListener, RewardListener

    public companion object {

        @JvmStatic
        @JvmOverloads
        public fun create(
            activity: Activity,
            placementId: String,
            test: Boolean = false,
            verbose: Boolean = false
        ): Rewarded {
            // Calling create before initialization throws IllegalStateException instead of
            // building an unusable instance.
            if (!DIComponent.isInitialized()) {
                throw IllegalStateException("XMediator has not been initialized yet. Make sure to call XMediator.initialize()")
            }
            return DIComponent.createRewarded(activity, placementId, test, verbose)
        }
    }
}
