/*
 * Static entry points that Unity calls to drive interstitial ads, each of which moves its SDK call
 * onto the main thread. Load, show and listener registration are queued through the main-thread
 * executor and return at once. isReady instead blocks the caller on the main dispatcher, because
 * its Boolean must be handed back. Listeners added here are wrapped in
 * InterstitialAdsBackgroundListener, which moves SDK callbacks onto the background executor.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.weldedor.android.xmediator.core.api.XMediatorAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic

/**
 * This class is the entry point for facade calls from Unity plugin.
 */
object InterstitialAdsProxy {

    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private val mainThreadExecutor: Executor = MainThreadExecutor
    private val mainContext: CoroutineContext = Dispatchers.Main

    @JvmStatic
    fun addListener(listener: UnityFullScreenListener) {
        // Each call wraps the listener in a fresh adapter, so adding one Unity listener twice
        // gives the SDK two distinct adapter objects.
        runAsyncOnMainThread {
            XMediatorAds.getInterstitial().addListener(
                InterstitialAdsBackgroundListener(
                    listener,
                    backgroundThreadExecutor
                )
            )
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(): Boolean = runBlockingMainThread {
        XMediatorAds.getInterstitial().isReady()
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(placementId: String): Boolean = runBlockingMainThread {
        XMediatorAds.getInterstitial().isReady(placementId)
    }

    @JvmStatic
    fun load(placementId: String) = runAsyncOnMainThread {
        XMediatorAds.getInterstitial().load(placementId)
    }

    private fun runAsyncOnMainThread(block: () -> Unit) = mainThreadExecutor.execute {
        block()
    }

    @Throws(InterruptedException::class)
    private fun runBlockingMainThread(block: () -> Boolean) = runBlocking(mainContext) {
        block()
    }

    @JvmStatic
    fun show(activity: Activity) = runAsyncOnMainThread {
        XMediatorAds.getInterstitial().show(activity)
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) = runAsyncOnMainThread {
        XMediatorAds.getInterstitial().show(placementId, activity)
    }
}
