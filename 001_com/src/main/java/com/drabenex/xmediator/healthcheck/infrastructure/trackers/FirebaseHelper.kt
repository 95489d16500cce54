/*
 * Reaches Firebase Crashlytics through reflection. It loads the singleton with the static
 * getInstance, then calls its methods to set custom keys and to check for a crash on the previous
 * run. Lookups are lazy and every failure becomes null or false, so the helper does nothing when
 * Crashlytics is absent.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

internal class FirebaseHelper {

    /**
     * Resolved once per helper instance, and a failed load stays null.
     */
    private val crashlyticsInstance: Any? by lazy(CrashlyticsInstanceLoader.instance)

    /**
     * The loader is an inner class because it reads crashlyticsInstance. If the instance is null,
     * this method is null too.
     */
    private val customKeyMethod: Method? by lazy(CustomKeyMethodLoader())

    /**
     * This getter has no backing cache, so the method is looked up again on every access.
     */
    private val didCrashMethod: Method?
        get() = try {
            crashlyticsInstance?.javaClass?.getMethod("didCrashOnPreviousExecution")
        } catch (e: Exception) {
            null
        }

    /**
     * Returns false when Crashlytics is missing, when the call throws, or when the result is not a
     * Boolean.
     */
    fun didCrashOnPreviousExecution(): Boolean = try {
        (didCrashMethod?.invoke(crashlyticsInstance) as? Boolean) ?: false
    } catch (e: Exception) {
        false
    }

    fun setCustomKey(
        key: String,
        value: String?
    ) {
        runCatching {
            // A null value is passed through unchanged, and any failure while invoking is ignored.
            customKeyMethod?.invoke(crashlyticsInstance, key, value)
        }
    }

    private inner class CustomKeyMethodLoader : () -> Method? {
        override fun invoke(): Method? = try {
            loadSetCustomKeyMethod()
        } catch (e: Exception) {
            null
        }

        private fun loadSetCustomKeyMethod(): Method? =
            crashlyticsInstance?.javaClass?.getMethod(
                "setCustomKey",
                String::class.java,
                String::class.java
            )
    }

    private class CrashlyticsInstanceLoader : () -> Any? {
        companion object {
            val instance = CrashlyticsInstanceLoader()
        }

        override fun invoke(): Any? = try {
            loadCrashlyticsInstance()
        } catch (e: Exception) {
            null
        }

        private fun loadCrashlyticsInstance(): Any? = with(
            Class
                .forName("com.google.firebase.crashlytics.FirebaseCrashlytics")
        ) {
            // The receiver is null because getInstance is a static method.
            getMethod("getInstance").invoke(null)
        }
    }

    companion object
}
