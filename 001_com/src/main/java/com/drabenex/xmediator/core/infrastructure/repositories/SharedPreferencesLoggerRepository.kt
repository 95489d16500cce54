/*
 * Persists remote logging settings in a private SharedPreferences file. save stores the toggles
 * with the remote_level_ and remote_category_ prefixes as two string sets, and clear wipes the
 * file. Both write with apply, so the disk write happens asynchronously.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import android.content.Context
import android.content.SharedPreferences

open class SharedPreferencesLoggerRepository(context: Context) : LoggerRepository {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("com.drabenex.xmediator.unity.logging", Context.MODE_PRIVATE)

    override fun save(toggles: Set<String>) {
        preferences.edit()
            .putStringSet("levels", toggles.filterWithPrefix("remote_level_"))
            .putStringSet("categories", toggles.filterWithPrefix("remote_category_"))
            .apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }

    /**
     * Keeps only the elements with the prefix and strips it, e.g. "remote_level_debug" becomes
     * "debug", while "other" is dropped.
     */
    private fun Set<String>.filterWithPrefix(prefix: String): Set<String> =
        filter { it.startsWith(prefix) }
            .map { it.removePrefix(prefix) }.toSet()
}
