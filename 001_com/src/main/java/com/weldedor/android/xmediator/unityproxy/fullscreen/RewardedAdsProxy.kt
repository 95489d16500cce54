/*
 * Static entry points Unity uses for rewarded ads, built the same way as the interstitial proxy.
 * Load, show and listener registration are queued on the main-thread executor and return
 * immediately. isReady blocks the caller on the main dispatcher to return a Boolean. Registered
 * listeners are wrapped in RewardedAdsBackgroundListener, so SDK callbacks, earned rewards
 * included, reach Unity through the background executor.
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
object RewardedAdsProxy {

    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private val mainThreadExecutor: Executor = MainThreadExecutor
    private val mainContext: CoroutineContext = Dispatchers.Main

    @JvmStatic
    fun addListener(listener: UnityRewardedAdsListener) {
        // A new adapter is made for each call, and the Unity listener itself is never handed to
        // the SDK.
        runAsyncOnMainThread { XMediatorAds.getRewarded().addListener(RewardedAdsBackgroundListener(listener, backgroundThreadExecutor)) }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(): Boolean = runBlockingMainThread {
        XMediatorAds.getRewarded().isReady()
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun isReady(placementId: String): Boolean = runBlockingMainThread {
        XMediatorAds.getRewarded().isReady(placementId)
    }

    @JvmStatic
    fun load(placementId: String) = runAsyncOnMainThread {
        XMediatorAds.getRewarded().load(placementId)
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
        XMediatorAds.getRewarded().show(activity)
    }

    @JvmStatic
    fun show(placementId: String, activity: Activity) = runAsyncOnMainThread {
        XMediatorAds.getRewarded().show(placementId, activity)
    }
}
