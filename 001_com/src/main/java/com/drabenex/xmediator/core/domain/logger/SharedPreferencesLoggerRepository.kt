/*
 * Reads the logging levels and categories stored in a private SharedPreferences file. It builds a
 * LogConfig from them plus the user id, app key and device country. Logging counts as enabled only
 * when both keys exist; missing or empty values fall back to ERROR and the ANY category.
 */
package com.drabenex.xmediator.core.domain.logger

import android.content.Context
import android.os.Build
import com.drabenex.xmediator.core.domain.papertrail.LogConfig
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.util.Locale
import java.util.UUID

/**
 * Basic logger repository that recovers preferences on disk; the writing half (save, clear) is the
 * infrastructure class over the same file.
 */
internal class SharedPreferencesLoggerRepository(
    private val context: Context,
    private val userId: String?,
    private val appKey: String
) : com.drabenex.xmediator.core.infrastructure.repositories.SharedPreferencesLoggerRepository(context), LoggerRepository {

    private val preferences = context.applicationContext
        .getSharedPreferences("com.drabenex.xmediator.unity.logging", Context.MODE_PRIVATE)

    override fun isLoggingEnabled() = preferences.contains("levels") &&
        preferences.contains("categories")

    override fun getLogConfig(): LogConfig {
        val level = readLevel()
        val categories = readCategories()
        // Without a userId, each call makes a new random UUID, so successive configs carry
        // different ids.
        val userId = userId ?: UUID.randomUUID().toString()
        val countryCode = getCountryCode(context.applicationContext)
        return LogConfig(level, categories, userId, appKey, countryCode)
    }

    private fun readLevel(): Level {
        val allLevels = preferences.getStringSet("levels", setOf())
            ?.map {
                when (it) {
                    "error" -> Level.ERROR
                    "debug" -> Level.DEBUG
                    "warn" -> Level.WARN
                    "info" -> Level.INFO
                    else -> Level.ERROR
                }
            }
        // Picks the stored level with the smallest verbosity. Unknown names map to ERROR, and an
        // empty set gives ERROR.
        return allLevels?.minByOrNull {
            it.verbosity
        } ?: Level.ERROR
    }

    private fun readCategories(): Set<Category> {
        // "ad_load" becomes "AD-LOAD"; names that end up equal after this collapse into one
        // category.
        val categories = preferences.getStringSet("categories", setOf())
            ?.map { it.replace("_", "-") }
            ?.map { it.uppercase(Locale.ENGLISH) }
            ?.map { Category(it) }
            ?.toSet()
        return when (categories?.isNotEmpty()) {
            true -> categories
            else -> setOf(Category("ANY"))
        }
    }

    private fun getCountryCode(context: Context): String {
        val result = when {
            // Below Android N only the single locale field exists; later the first locale of the
            // list is read. A missing country yields "".
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> context.resources
                .configuration?.locale?.country
            else -> context.resources.configuration?.locales?.get(0)?.country
        }
        return result ?: ""
    }
}
