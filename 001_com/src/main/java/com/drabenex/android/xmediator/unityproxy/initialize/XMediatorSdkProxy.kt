/*
 * Forwards calls from Unity to XMediatorSdk. Each public entry point turns its DTO arguments into
 * core entities and posts the SDK call to MainThreadExecutor, so the call returns to Unity before
 * the SDK is reached. initialize also wraps the Unity init and mediation callbacks in adapters
 * that take core results. runOnBackgroundThread and logUnityVersion are internal helpers for other
 * classes in the module.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executor

object XMediatorSdkProxy {

    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private val mainThreadExecutor: Executor = MainThreadExecutor

    // DTO translation code dies here, after this point we're all pure.
    private fun initCallback(
        callback: UnityInitCallback,
        unityVersion: String,
    ): (InitResult) -> Unit = InitResultCallback(callback, unityVersion)

    /**
     * The DTO conversion and both callback adapters are built inside the posted block, so
     * toInitSettings runs on the executor's thread, not the caller's. The adapter built by
     * initCallback also receives unityVersion.
     */
    @JvmStatic
    fun initialize(
        activity: Activity,
        unityVersion: String,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback,
        mediationCallback: UnityMediationCallback,
    ) {
        runOnUiThread {
            XMediatorSdk.initialize(
                activity,
                appKey,
                initSettingsDto.toInitSettings(),
                initCallback(initCallback, unityVersion),
                mediationCallback(mediationCallback),
            )
        }
    }

    /**
     * Writes an info entry in the INIT category, with the given version wrapped in
     * LogUnityVersion.
     */
    internal fun logUnityVersion(unityVersion: String) {
        XMediatorLogger.info(
            Category("INIT"),
            LogUnityVersion(unityVersion),
        )
    }

    private fun mediationCallback(callback: UnityMediationCallback): (MediationResult) -> Unit =
        MediationResultCallback(callback)

    @JvmStatic
    fun openDebuggerSuite(context: Context) {
        runOnUiThread {
            XMediatorSdk.openDebuggingSuite(context)
        }
    }

    /**
     * Unlike runOnUiThread, this is internal, so other classes in the module can post work to
     * BackgroundThreadExecutor.
     */
    internal fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute(block)
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    /**
     * The consent is not applied when this returns; the conversion and the SDK call happen only
     * when the executor runs the block.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) {
        runOnUiThread {
            XMediatorSdk.setConsentInformation(consentInformation.toConsentInformation())
        }
    }

    /**
     * As with consent, conversion and the SDK call are deferred until the executor runs the block.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) {
        runOnUiThread {
            XMediatorSdk.setUserProperties(userProperties.toUserProperties())
        }
    }
}
