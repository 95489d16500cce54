/*
 * Logs process foreground and background moves under the APP-LIFECYCLE category, after
 * subscribeToLifecycleEvents registers its observer with the process lifecycle.
 */
package com.drabenex.xmediator.core.utils.logging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppLifecycleLogger {

    suspend fun subscribeToLifecycleEvents() {
        // The switch to the main dispatcher is needed because androidx Lifecycle requires
        // observers to be added on the main thread.
        withContext(Dispatchers.Main) {
            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            lifecycle.addObserver(lifecycleObserver)
        }
    }

    /**
     * ON_START and ON_STOP here belong to the whole process, not to a single activity.
     */
    private val lifecycleObserver = object : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onForeground() {
            XMediatorLogger.info(Category.appLifecycle) { "App moved to foreground" }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onBackground() {
            XMediatorLogger.info(Category.appLifecycle) { "App moved to background" }
        }
    }

    /**
     * This class-private extension lets the code write Category.appLifecycle in the same way as
     * the shared categories in the companion.
     */
    private val Category.Companion.appLifecycle: Category
        get() = logCategory

    private val logCategory = Category("APP-LIFECYCLE")
}
