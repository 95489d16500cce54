/*
 * Wraps one mediation interstitial ad so that callers on any thread can drive it. The create,
 * load, show and destroy calls are posted to the main-thread executor and return at once. isReady
 * instead blocks the caller until the check has run on the main coroutine context. The ad object
 * exists only after the posted create block has run, so every other call depends on that block
 * having run first. Ad callbacks come back through an inner listener that re-posts each one to the
 * background executor before it reaches the Unity listener.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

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
import com.drabenex.xmediator.core.api.Interstitial as InterstitialAd

/**
 * The executors and coroutine context are constructor parameters with defaults, so a test can pass
 * ones that run blocks directly.
 */
class Interstitial(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor,
    private val mainContext: CoroutineContext = Dispatchers.Main
) {
    /**
     * Assigned only inside the block that create posts; if any other method reads it before that
     * block has run, Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitial: InterstitialAd

    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        interstitialListener: UnityInterstitialListener,
    ) {
        runOnUiThread {
            // Each create call assigns a new ad to the field, replacing whatever reference it
            // held.
            interstitial = InterstitialAd.create(activity, placementId, test, verbose)
            // The listener is attached in the same block that creates the ad, so no callback from
            // this ad can arrive before the wrapper is listening.
            interstitial.listener = BackgroundInterstitialListener(interstitialListener)
        }
    }

    fun destroy() {
        runOnUiThread {
            interstitial.destroy()
        }
    }

    /**
     * This is the only call that returns a value, so it cannot be fire-and-forget: the calling
     * thread waits until the main context has run the check, and an interrupt during that wait
     * surfaces as InterruptedException.
     */
    @Throws(InterruptedException::class)
    fun isReady(): Boolean = runBlockingMainThread { interstitial.isReady() }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // A null DTO means there are no custom properties, so the no-argument load is used;
            // otherwise the DTO is converted to the SDK form first.
            if (customProperties != null) {
                interstitial.load(customProperties.toCustomProperties())
            } else {
                interstitial.load()
            }
        }
    }

    fun show(activity: Activity) {
        runOnUiThread {
            interstitial.show(activity)
        }
    }

    // Blocks the calling thread until the block has run on the main context.
    @Throws(InterruptedException::class)
    private fun runBlockingMainThread(block: () -> Boolean): Boolean =
        runBlocking(mainContext) { block() }

    /**
     * Used only by the listener below, so that callbacks are handed to the background executor
     * rather than run on the thread that delivered them.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }

    /**
     * Every call except isReady goes through here; it returns once the block is handed to the
     * executor, not when the block finishes.
     */
    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }

    // Forwards the ad callbacks to the Unity listener on the background executor.
    private inner class BackgroundInterstitialListener(
        private val interstitialListener: UnityInterstitialListener
    ) : InterstitialAd.Listener {

        override fun onClicked() {
            runOnBackgroundThread { interstitialListener.onClicked() }
        }

        override fun onDismissed() {
            runOnBackgroundThread { interstitialListener.onDismissed() }
        }

        /**
         * The load result can be null on failure and is passed on unchanged.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                interstitialListener.onFailedToLoad(
                    loadError,
                    loadResult
                )
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread { interstitialListener.onFailedToShow(showError) }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread { interstitialListener.onImpression(impressionData) }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread { interstitialListener.onLoaded(loadResult) }
        }

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread { interstitialListener.onPrebiddingFinished(result) }
        }

        override fun onShowed() {
            runOnBackgroundThread { interstitialListener.onShowed() }
        }
    }
}
