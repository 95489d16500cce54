package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Unity-facing entry points. Each SDK call is moved onto the main thread, so callers may use any
 * thread.
 */
object XMediatorAdsProxy {
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private val mainThreadExecutor: Executor = MainThreadExecutor
    private val mainContext: CoroutineContext = Dispatchers.Main

    /**
     * Initialize XMediator with the specified `unityVersion`, `appKey` and `initSettingsDto`.
     * Provide a [UnityInitCallback] to receive the result of the initialization.
     *
     * Example:
     * ```
     * XMediatorAdsProxy.startWith(
     *      activity = activity,
     *      unityVersion = “1.2.3”,
     *      appKey = “Your App Key”,
     *      initSettingsDto = /* Your Settings */,
     *      initCallback = /* Your Callback */
     * )
     * ```
     */
    @JvmStatic
    fun startWith(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback,
    ) {
        // Posted rather than run inline, so this returns before initialization starts.
        runOnUiThread {
            XMediatorAds.startWith(
                activity = activity,
                appKey = appKey,
                initSettings = initSettingsDto.toInitSettings(),
                initCallback = initCallback(initCallback, unityVersion)
            )
        }
    }

    /**
     * Get the [ConsentInformation] instance that contains the current consent status of the user, or null if it hasn’t been set.
     */
    @JvmStatic
    fun getConsentInformation(): ConsentInformationDto? =
        runBlockingMainThread {
            XMediatorAds.getConsentInformation()?.toUnityConsentInformationDto()
        }

    /**
     * Set the [ConsentInformation] instance that contains the current consent status of the user.
     *
     * Recommendation: Provide a [ConsentInformation] instance that contains the current consent status of the user.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            XMediatorAds.setConsentInformation(consentInformation.toConsentInformation())
        }
    }

    /**
     * Set the [UserProperties] instance that contains user properties.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread {
            XMediatorAds.setUserProperties(userProperties.toUserProperties())
        }
    }

    /**
     * Opens the XMediator Debugger Suite.
     */
    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            XMediatorAds.openDebuggingSuite(context = context)
        }
    }

    // Logs the Unity version once initialization finishes and forwards the result off the main thread.
    private fun initCallback(
        unityCallback: UnityInitCallback,
        version: String
    ): (InitResult) -> Unit = { initResult ->
        logUnityVersion(version)
        runOnBackgroundThread {
            // The Unity callback runs on the background executor, after the version has been
            // logged, never on the main thread.
            unityCallback.onComplete(initResult)
        }
    }

    private fun logUnityVersion(unityVersion: String) {
        XMediatorLogger.info(Category("INIT")) { "Unity version: $unityVersion" }
    }

    /**
     * Waits for the block to finish on the main dispatcher and returns its result to the waiting
     * thread.
     */
    private fun <T> runBlockingMainThread(block: () -> T): T =
        if (Looper.myLooper() == Looper.getMainLooper()) block() else runBlocking(mainContext) { block() }

    private fun runOnUiThread(block: () -> Unit) {
        // Queues the block and returns at once; failures inside it do not reach the caller.
        mainThreadExecutor.execute { block() }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }
}
