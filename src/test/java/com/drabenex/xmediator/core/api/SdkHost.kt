package com.drabenex.xmediator.core.api

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.ShowError
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.MediationBackendServer

/** Starts the SDK as an app does, against the backend stand-in, and runs the main looper for the tests. */
object SdkHost {
    fun backend(config: String? = null): MediationBackendServer = MediationBackendServer.start().apply {
        if (config == null) configure(MediationBackendServer.DEFAULT_CONFIG) else configure(config)
    }

    fun activity(): ActivityController<Activity> {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        return Robolectric.buildActivity(Activity::class.java).setup()
    }

    /** XMediatorSdk.initialize, waiting for both callbacks (the second only when init succeeds). */
    fun initialize(activity: Activity, appKey: String = "app-key"): Pair<InitResult, MediationResult?> {
        var init: InitResult? = null
        var mediation: MediationResult? = null
        XMediatorSdk.initialize(activity, appKey, initCallback = { init = it }, mediationCallback = { mediation = it })
        until { init is InitResult.Failure || mediation != null }
        return init!! to mediation
    }

    /** Runs the call on a thread of the engine's, letting the main looper run until it returns and its work is done. */
    fun <T> fromEngine(call: () -> T): T {
        val result = AtomicReference<Result<T>>()
        thread { result.set(runCatching(call)) }
        until { result.get() != null }
        shadowOf(Looper.getMainLooper()).idle()
        return result.get().getOrThrow()
    }

    /** Moves the main looper's clock in small steps until the condition holds (a minute of it at most). */
    fun until(condition: () -> Boolean) {
        val end = SystemClock.uptimeMillis() + 60_000
        while (!condition() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
        check(condition()) { "timed out" }
    }
}

/** Records what the SDK tells an app's listener. */
class Events : Banner.Listener, Interstitial.Listener, Rewarded.Listener {
    val list = mutableListOf<String>()
    var loaded: LoadResult? = null
    var failed: LoadResult? = null

    override fun onLoaded(loadResult: LoadResult) { loaded = loadResult; list += "loaded" }
    override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) { failed = loadResult; list += "failed to load: ${loadError.message}" }
    override fun onShowed() { list += "showed" }
    override fun onFailedToShow(showError: ShowError) { list += "failed to show: ${showError.message}" }
    override fun onClicked() { list += "clicked" }
    override fun onDismissed() { list += "dismissed" }
    override fun onImpression(impressionData: ImpressionData) { list += "impression ${impressionData.networkName}" }
    override fun onEarnedReward() { list += "reward" }
}
