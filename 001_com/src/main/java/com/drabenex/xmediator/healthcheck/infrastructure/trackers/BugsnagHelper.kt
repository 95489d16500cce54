/*
 * Writes or clears error-report metadata under the "xmed" section through reflection on
 * com.bugsnag.android.Bugsnag. This works without a compile-time dependency on that library. Each
 * method is looked up lazily by its own loader on first use. If the class or method is missing,
 * the lookup yields null and the call does nothing.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.trackers

import java.lang.reflect.Method

internal class BugsnagHelper {

    /**
     * The lookup runs once per helper instance, and a failed lookup is cached as null. The loader
     * object is shared across instances.
     */
    private val addMetadataMethod: Method? by lazy(AddMetadataMethodLoader.instance)
    private val clearMetadataMethod: Method? by lazy(ClearMetadataMethodLoader.instance)

    /** Sets the metadata in the "xmed" section, or clears it when [value] is null. */
    fun addMetadata(
        key: String,
        value: String?
    ) {
        // Exceptions thrown from the reflective invoke are dropped, so the caller gets no sign
        // that a call failed.
        runCatching {
            if (value == null) {
                // The receiver is null because the reflected methods are static on the Bugsnag
                // class.
                clearMetadataMethod?.invoke(null, "xmed", key)
            } else {
                // The value parameter is looked up as Object, so a String is accepted.
                addMetadataMethod?.invoke(null, "xmed", key, value)
            }
        }
    }

    /**
     * The loader is a function object so it can be passed straight to lazy. Any lookup exception
     * is turned into null.
     */
    private class AddMetadataMethodLoader : () -> Method? {
        companion object {
            val instance = AddMetadataMethodLoader()
        }

        override fun invoke(): Method? = try {
            loadAddMetadataMethod()
        } catch (e: Exception) {
            null
        }

        private fun loadAddMetadataMethod(): Method =
            Class
                .forName("com.bugsnag.android.Bugsnag")
                .getMethod(
                    "addMetadata",
                    String::class.java,
                    String::class.java,
                    Any::class.java
                )
    }

    /**
     * Looks up the two-String clearMetadata method and returns null on any failure.
     */
    private class ClearMetadataMethodLoader : () -> Method? {
        companion object {
            val instance = ClearMetadataMethodLoader()
        }

        override fun invoke(): Method? = try {
            loadClearMetadataMethod()
        } catch (e: Exception) {
            null
        }

        private fun loadClearMetadataMethod(): Method =
            Class
                .forName("com.bugsnag.android.Bugsnag")
                .getMethod(
                    "clearMetadata",
                    String::class.java,
                    String::class.java
                )
    }

    companion object
}
