/*
 * Collects OS and locale properties into a flat string map and adds more build details as the
 * requested level rises. initialize caches the application and the WebView user agent. Each
 * getInfoMap call merges a base OS map with medium and high extras, whose contents depend on both
 * the level and the API level.
 */
package com.drabenex.android.xmediator.device_properties.device.software

import android.app.Application
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebSettings
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

/**
 * Provides software related device attributes, including device OS information.
 */
@Suppress("DEPRECATION")
class SoftwareProvider(private val infoLevel: InfoLevel = InfoLevel.LOW) : PropertyProvider {

    private var application: Application? = null
    /**
     * Read once in initialize and reused; close does not clear it.
     */
    private var userAgent: String? = null

    override fun initialize(application: Application) {
        this.application = application
        loadUserAgent()
    }

    private fun loadUserAgent() {
        userAgent = try {
            // application was assigned just before this call. Any failure to get the user agent is
            // stored as an empty string.
            WebSettings.getDefaultUserAgent(application!!)
        } catch (e: Exception) {
            ""
        }
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, String> {
        // UNSET falls back to the constructor level, LOW by default. For example, UNSET on a
        // default instance returns only the five base keys.
        val resolvedLevel = if (infoLevel == InfoLevel.UNSET) this.infoLevel else infoLevel
        // The maps merge left to right, so a duplicate key takes the later map's value.
        return buildOsInfo() + buildMediumInfo(resolvedLevel) + buildHighInfo(resolvedLevel)
    }

    override fun close() {
        this.application = null
    }

    /**
     * Before initialize or after close the configuration is null, and country and language become
     * empty strings.
     */
    private fun buildOsInfo(): Map<String, String> {
        return mapOf(
            Key.SOFTWARE_OS_VERSION.key() to Build.VERSION.SDK_INT.toString(),
            Key.SOFTWARE_OS_VERSION_RELEASE.key() to Build.VERSION.RELEASE.toString(),
            Key.SOFTWARE_USER_AGENT.key() to (userAgent ?: ""),
            Key.SOFTWARE_COUNTRY.key() to countryFrom(application?.resources?.configuration),
            Key.SOFTWARE_LANGUAGE.key() to languageFrom(application?.resources?.configuration)
        )
    }

    /**
     * Before API 24 the single deprecated locale is used; from 24 on, the first entry of the
     * locale list.
     */
    private fun countryFrom(configuration: Configuration?): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            configuration?.locale?.country ?: ""
        else
            configuration?.locales?.get(0)?.country ?: ""
    }

    /**
     * Makes the same locale choice as countryFrom but returns the language code.
     */
    private fun languageFrom(configuration: Configuration?): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            configuration?.locale?.language ?: ""
        else
            configuration?.locales?.get(0)?.language ?: ""
    }

    private fun buildMediumInfo(infoLevel: InfoLevel): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            // Ordinal comparison treats later enum entries as higher levels, so both MEDIUM and
            // HIGH pass.
            if (infoLevel.ordinal >= InfoLevel.MEDIUM.ordinal) {
                // SECURITY_PATCH exists only from API 23, so older devices get only the
                // incremental build.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    put(
                        Key.SOFTWARE_OS_VERSION_SECURITY_PATCH.key(),
                        Build.VERSION.SECURITY_PATCH.toString()
                    )
                }
                put(Key.SOFTWARE_OS_VERSION_INCREMENTAL.key(), Build.VERSION.INCREMENTAL.toString())
            }
        }.toMap()
    }

    private fun buildHighInfo(infoLevel: InfoLevel): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            // Both conditions must hold, so a HIGH request on a device below API 23 adds nothing
            // here.
            if (infoLevel.ordinal >= InfoLevel.HIGH.ordinal && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                put(Key.SOFTWARE_OS_VERSION_CODENAME.key(), Build.VERSION.CODENAME.toString())
                put(Key.SOFTWARE_OS_VERSION_PREVIEW_SDK_INT.key(), Build.VERSION.PREVIEW_SDK_INT.toString())
            }
        }.toMap()
    }
}
