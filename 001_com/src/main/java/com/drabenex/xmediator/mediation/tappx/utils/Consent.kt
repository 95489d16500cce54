/*
 * Passes consent flags from a mediation params map to the Tappx privacy manager. applyConsent logs
 * both raw values, then applies user consent before do-not-sell. Each step acts only when its key
 * holds a Boolean. Strings read through SharedPreferencesProvider supplement the GDPR grant and
 * replace the built CCPA string.
 */
package com.drabenex.xmediator.mediation.tappx.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.tappx.sdk.android.TappxPrivacyManager

private const val KEY_HAS_USER_CONSENT = "com_drabenex_xmediator_has_user_consent"
private const val KEY_DO_NOT_SELL = "com_drabenex_xmediator_do_not_sell"

internal fun TappxPrivacyManager.applyConsent(params: Map<String, Any>, sharedPreferencesProvider: SharedPreferencesProvider) {
    // An absent key is logged as null and is otherwise ignored.
    XMediatorLogger.info(Category.tappx) {
        "applyConsent: " +
            "hasUserConsent = ${params[KEY_HAS_USER_CONSENT]} " +
            "doNotSell = ${params[KEY_DO_NOT_SELL]}"
    }
    setHasUserConsent(params, sharedPreferencesProvider)
    setDoNotSell(params, sharedPreferencesProvider)
}

/**
 * A missing or non-Boolean value leaves the U.S. privacy setting untouched, even if a stored
 * string exists.
 */
private fun TappxPrivacyManager.setDoNotSell(params: Map<String, Any>, sharedPreferencesProvider: SharedPreferencesProvider) {
    (params[KEY_DO_NOT_SELL] as? Boolean)?.let { doNotSell ->
        // Prefer the stored IAB U.S. Privacy String; otherwise build one from the do-not-sell flag
        sharedPreferencesProvider.getCcpaConsent()
            ?.let {
                setUSPrivacy(it)
            } ?: run {
            // For example, doNotSell = true sends "1-Y-", and false sends "1-N-".
            setUSPrivacy(if (doNotSell) "1-Y-" else "1-N-")
        }
    }
}

private fun TappxPrivacyManager.setHasUserConsent(params: Map<String, Any>, sharedPreferencesProvider: SharedPreferencesProvider) {
    (params[KEY_HAS_USER_CONSENT] as? Boolean)?.let { hasUserConsent ->
        if (hasUserConsent) {
            grantPersonalInfoConsent()
            // Apply the stored TC String when available
            sharedPreferencesProvider.getGdprConsent()?.let {
                setGDPRConsent(it)
            }
        } else {
            // On denial, no stored TC String is applied.
            denyPersonalInfoConsent()
        }
    }
}
