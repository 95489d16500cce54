package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs each task on one worker thread, in the order given, so callbacks reach the engine off the
 * main thread and in the order they were raised.
 */
object BackgroundThreadExecutor : Executor by Executors.newSingleThreadExecutor({ task ->
    Thread(task, "XMediatorUnityProxy").apply { isDaemon = true }
})
