/*
 * Reads the IAB TCF and US Privacy consent strings from the app's default SharedPreferences file,
 * named after the package.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesProvider(private val context: Context) {

    /**
     * Both getters return null when the key is absent.
     */
    fun getGdprConsent(): String? = getPreferences().getString("IABTCF_TCString", null)

    fun getCcpaConsent(): String? = getPreferences().getString("IABUSPrivacy_String", null)

    private fun getPreferences(): SharedPreferences {
        return context.applicationContext.getSharedPreferences(
            context.applicationContext.packageName + "_preferences",
            Context.MODE_PRIVATE
        )
    }
}
