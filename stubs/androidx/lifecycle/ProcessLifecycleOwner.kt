/*
 * Stand-in for androidx.lifecycle:lifecycle-process (an AAR, not on Maven Central): the lifecycle
 * of the whole app process, moved by its activities. It is CREATED once the app has started,
 * STARTED while one of its activities is started and RESUMED while one is resumed. It steps back
 * as soon as the last activity pauses or stops (the library waits a moment to ride out
 * configuration changes; this does not). ProcessLifecycleOwnerInitializer, a content provider in
 * the manifest, hooks it to the app when the app starts (Robolectric creates no manifest
 * providers: a host or test makes it with Robolectric.setupContentProvider before the first
 * activity; each new app starts the count afresh, without the observers of the app before).
 * Observers written with @OnLifecycleEvent or LifecycleEventObserver are dispatched through
 * lifecycle-common's Lifecycling, and a new observer is first brought up to the current state.
 */
package androidx.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class ProcessLifecycleOwner private constructor() : LifecycleOwner {

    private val registry = Registry(this)
    private var started = 0
    private var resumed = 0
    private var application: Application? = null

    override val lifecycle: Lifecycle
        get() = registry

    internal fun attach(application: Application) {
        // A new app is a new process: the observers of the one before are gone with it.
        if (application !== this.application) registry.observers.clear()
        this.application = application
        started = 0
        resumed = 0
        registry.moveTo(Lifecycle.State.CREATED)
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) registry.moveTo(Lifecycle.State.STARTED)
            }

            override fun onActivityResumed(activity: Activity) {
                if (resumed++ == 0) registry.moveTo(Lifecycle.State.RESUMED)
            }

            override fun onActivityPaused(activity: Activity) {
                if (--resumed == 0) registry.moveTo(Lifecycle.State.STARTED)
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) registry.moveTo(Lifecycle.State.CREATED)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        private val instance = ProcessLifecycleOwner()

        @JvmStatic
        fun get(): LifecycleOwner = instance

        internal fun attach(application: Application) = instance.attach(application)
    }

    private class Registry(private val owner: LifecycleOwner) : Lifecycle() {
        val observers = CopyOnWriteArrayList<Pair<LifecycleObserver, LifecycleEventObserver>>()
        private var state = State.INITIALIZED

        override val currentState: State
            get() = state

        override fun addObserver(observer: LifecycleObserver) {
            if (observers.any { it.first === observer }) return
            val dispatcher = Lifecycling.lifecycleEventObserver(observer)
            observers.add(observer to dispatcher)
            var reached = State.INITIALIZED
            while (reached < state) {
                val event = Event.upFrom(reached)!!
                dispatcher.onStateChanged(owner, event)
                reached = event.targetState
            }
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.removeAll { it.first === observer }
        }

        fun moveTo(target: State) {
            while (state != target) {
                val event = (if (state < target) Event.upFrom(state) else Event.downFrom(state))!!
                state = event.targetState
                observers.forEach { it.second.onStateChanged(owner, event) }
            }
        }
    }
}
