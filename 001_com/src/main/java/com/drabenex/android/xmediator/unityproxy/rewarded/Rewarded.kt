/*
 * Wraps one mediation rewarded ad so that callers on any thread can drive it. The create, load,
 * show and destroy calls are posted to the main-thread executor, while isReady blocks the caller
 * until the check has run on the main coroutine context. Those posted blocks depend on the one
 * from create having assigned the ad first. An inner listener hands every ad callback to the
 * background executor before it reaches the Unity listener. The earned-reward callback is passed
 * on the same way as the others.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import com.drabenex.xmediator.core.api.Rewarded as RewardedAd

class Rewarded(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor,
    private val mainContext: CoroutineContext = Dispatchers.Main
) {
    /**
     * Assigned only in the block that create posts; a read before that block has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rewarded: RewardedAd

    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        rewardedListener: UnityRewardedListener,
    ) {
        runOnUiThread {
            rewarded = RewardedAd.create(activity, placementId, test, verbose)
            // The listener is set in the same block as creation, so this ad never delivers a
            // callback to a missing listener.
            rewarded.listener = BackgroundRewardedListener(rewardedListener)
        }
    }

    fun destroy() {
        runOnUiThread {
            rewarded.destroy()
        }
    }

    /**
     * The caller's thread waits for the main context to run the check; an interrupt during the
     * wait surfaces as InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun isReady(): Boolean = runBlockingMainThread { rewarded.isReady() }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // With no DTO the plain load is used; otherwise the DTO is first converted to the
            // SDK's custom properties.
            if (customProperties != null) {
                rewarded.load(customProperties.toCustomProperties())
            } else {
                rewarded.load()
            }
        }
    }

    fun show(activity: Activity) {
        runOnUiThread {
            rewarded.show(activity)
        }
    }

    // Blocks the calling thread until the block has run on the main context.
    @Throws(InterruptedException::class)
    private fun runBlockingMainThread(block: () -> Boolean): Boolean =
        runBlocking(mainContext) { block() }

    /**
     * Called only from the listener, so that Unity receives callbacks through the background
     * executor.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }

    /**
     * Returns once the block is handed off, so create, load, show and destroy report no outcome to
     * their caller.
     */
    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }

    // Forwards the ad callbacks to the Unity listener on the background executor.
    private inner class BackgroundRewardedListener(
        private val rewardedListener: UnityRewardedListener
    ) : RewardedAd.Listener {

        override fun onClicked() {
            runOnBackgroundThread { rewardedListener.onClicked() }
        }

        override fun onDismissed() {
            runOnBackgroundThread { rewardedListener.onDismissed() }
        }

        /**
         * The reward callback carries no data and is forwarded like the others.
         */
        override fun onEarnedReward() {
            runOnBackgroundThread { rewardedListener.onEarnedReward() }
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread { rewardedListener.onFailedToLoad(loadError, loadResult) }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread { rewardedListener.onFailedToShow(showError) }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread { rewardedListener.onImpression(impressionData) }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread { rewardedListener.onLoaded(loadResult) }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread { rewardedListener.onPrebiddingFinished(result) }
        }

        override fun onShowed() {
            runOnBackgroundThread { rewardedListener.onShowed() }
        }
    }
}
