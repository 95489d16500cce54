/*
 * Keeps a registry of Interstitial wrappers keyed by random UUID strings, so that callers outside
 * Kotlin can refer to an ad by an opaque id. create builds and registers a wrapper and returns its
 * id. The other calls look the id up and do nothing when it is not registered, except isReady,
 * which returns false.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object InterstitialProxy {
    /**
     * Builds each wrapper with its default executors and main context.
     */
    private val createInterstitial: () -> Interstitial = { Interstitial() }
    private val instances: MutableMap<String, Interstitial> = mutableMapOf()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityInterstitialListener
    ): String {
        val instanceId = UUID.randomUUID().toString()

        val interstitial = createInterstitial()
        interstitial.create(activity, placementId, test, verbose, listener)

        // The wrapper's create only posts work, so the id can be returned before the ad itself
        // exists.
        instances[instanceId] = interstitial

        return instanceId
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // The entry is removed before destroy is called, so a repeated destroy with the same id
        // finds nothing and does nothing.
        instances.remove(instanceId)?.destroy()
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(instanceId: String): Boolean =
        instances[instanceId]?.isReady() ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        instances[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        instances[instanceId]?.show(activity)
    }
}
