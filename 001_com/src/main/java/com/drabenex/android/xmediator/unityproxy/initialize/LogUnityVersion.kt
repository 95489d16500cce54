package com.drabenex.android.xmediator.unityproxy.initialize

/**
 * The log line naming the engine's version, built only when the logger writes it.
 */
internal class LogUnityVersion(private val unityVersion: String) : () -> String {
    override fun invoke(): String = "Unity version: $unityVersion"
}
