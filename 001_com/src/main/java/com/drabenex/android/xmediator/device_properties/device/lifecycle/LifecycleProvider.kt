/*
 * Reports whether the process is visible and its lifecycle status, read from ProcessLifecycleOwner
 * on every call. It keeps no state, so initialize and close do nothing and the requested info
 * level is ignored.
 */
package com.drabenex.android.xmediator.device_properties.device.lifecycle

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.android.xmediator.device_properties.domain.AppVisibility
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.LifecycleStatus
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key
import java.util.Locale

class LifecycleProvider : PropertyProvider {

    override fun initialize(application: Application) {
        // intentionally empty
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        val state = ProcessLifecycleOwner.get().lifecycle.currentState
        val visibility = state.toVisibility()
        val status = state.toStatus()

        // The enum names are lowercased with Locale.US, so the strings do not change with the
        // device's locale rules.
        return mapOf(
            Key.LIFECYCLE_APP_VISIBILITY.key() to visibility.name.lowercase(Locale.US),
            Key.LIFECYCLE_STATUS.key() to status.name.lowercase(Locale.US)
        )
    }

    /**
     * The checks run from the highest state down and the first match wins. STARTED without RESUMED
     * maps to PAUSED, while INITIALIZED and DESTROYED both fall to UNKNOWN.
     */
    private fun Lifecycle.State.toStatus() =
        when {
            isAtLeast(Lifecycle.State.RESUMED) -> LifecycleStatus.RESUMED
            isAtLeast(Lifecycle.State.STARTED) -> LifecycleStatus.PAUSED
            isAtLeast(Lifecycle.State.CREATED) -> LifecycleStatus.CREATED
            else -> LifecycleStatus.UNKNOWN
        }

    /**
     * Only RESUMED counts as foreground, so a started but not resumed process reports background.
     */
    private fun Lifecycle.State.toVisibility() =
        if (isAtLeast(Lifecycle.State.RESUMED)) {
            AppVisibility.FOREGROUND
        } else {
            AppVisibility.BACKGROUND
        }

    override fun close() {
        // intentionally empty
    }
}
