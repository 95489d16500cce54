/*
 * Keeps a registry of Rewarded instances keyed by random UUID strings, so callers hold only an id
 * string. create builds an instance, runs its create, stores it and returns the id. load, show,
 * isReady and destroy look the id up; an unknown id makes them do nothing, and isReady returns
 * false.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

internal object RewardedProxy {
    private val rewardeds: MutableMap<String, Rewarded> = mutableMapOf()
    private val createRewarded: () -> Rewarded = { Rewarded() }

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityRewardedListener
    ): String {
        val instanceId = UUID.randomUUID().toString()
        createRewarded().apply {
            create(
                activity,
                placementId,
                test,
                verbose,
                listener
            )

            // The instance is stored only after its create returns, so if that call throws, no id
            // is registered.
            rewardeds[instanceId] = this
        }

        return instanceId
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing before destroying means a second destroy, or any later call with the same id,
        // is a no-op.
        rewardeds.remove(instanceId)?.destroy()
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(instanceId: String): Boolean =
        rewardeds[instanceId]?.isReady() ?: false

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        rewardeds[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        rewardeds[instanceId]?.show(activity)
    }

}
