/*
 * Reads the IAB consent keys from the app's default SharedPreferences and pushes them to
 * ConsentListeners. setConsentListener reads a snapshot of the stored values on an IO coroutine,
 * replays it to that one listener, and then adds the listener to the observers. After init
 * registers this object as a preference change listener, each edit to a watched key updates the
 * cached atomics and is broadcast to every observer. A null key resets all four values.
 */
package com.drabenex.xmediator.consent.infrastructure

import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.consent.consent
import com.drabenex.xmediator.consent.domain.ConsentListener
import com.drabenex.xmediator.consent.domain.ConsentReader
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DefaultConsentReader(
    private val context: Context,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().IO)
) : ConsentReader, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled only by setConsentListener. Each broadcast walks this list on the thread that
     * delivers the preference callback.
     */
    private var observers: MutableList<ConsentListener> = mutableListOf()
    private val tcString: AtomicReference<String?> = AtomicReference(null)
    private val acString: AtomicReference<String?> = AtomicReference(null)
    private val gdprApplies: AtomicInteger = AtomicInteger(-1)
    private val usPrivacyString: AtomicReference<String?> = AtomicReference(null)

    // Default shared preferences file, where CMPs store the IAB consent keys
    private val sharedPreferences: SharedPreferences by lazy {
        // The preferences are opened lazily on first use, which may be the IO coroutine started by
        // setConsentListener or the call in init.
        context.applicationContext.getSharedPreferences(
            "${context.applicationContext.packageName}_preferences",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Only non-null strings and a gdprApplies other than -1 are sent, so a new listener receives
     * no call for a missing key.
     */
    private fun informUpdates(consentListener: ConsentListener) {
        tcString.get()?.let {
            XMediatorLogger.debug(Category.consent) { "Inform last TCString: $it" }
            consentListener.onUpdatedTcString(it)
        }
        acString.get()?.let {
            XMediatorLogger.debug(Category.consent) { "Inform last ACString: $it" }
            consentListener.onUpdatedAcConsent(it)
        }
        usPrivacyString.get()?.let {
            XMediatorLogger.debug(Category.consent) { "Inform last USPrivacy: $it" }
            consentListener.onUpdatedUsPrivacy(it)
        }
        gdprApplies.get().let {
            if (it != -1) {
                consentListener.onUpdatedGdprApplies(it)
            }
        }
    }

    private fun setAndUpdateLastValues(consentListener: ConsentListener) {
        // The read and the replay both run inside the coroutine, so the replay sees the freshly
        // read values. setConsentListener returns before the listener has received anything.
        coroutineScope.launch {
            setLasValues()
            informUpdates(consentListener)
        }
    }

    private fun setLasValues() {
        tcString.set(
            sharedPreferences.getString(
                "IABTCF_TCString",
                null
            )
        )
        acString.set(
            sharedPreferences.getString(
                "IABTCF_AddtlConsent",
                null
            )
        )
        usPrivacyString.set(
            sharedPreferences.getString(
                "IABUSPrivacy_String",
                null
            )
        )
        // A missing key yields -1, the same value that a clear produces.
        gdprApplies.set(
            sharedPreferences.getInt(
                "IABTCF_gdprApplies",
                -1
            )
        )
    }

    private fun updateConsentValue(
        preferences: SharedPreferences,
        key: String,
        informToObserver: (String?) -> Unit
    ) {
        // The value is null when the key was removed, and observers receive that null.
        val value = preferences.getString(key, null)
        XMediatorLogger.debug(Category.consent) { "Key Changed: $key with value: $value" }
        informToObserver(value)
    }

    override fun init() {
        XMediatorLogger.debug(Category.consent) { "Listening for consent changes" }
        // Android holds registered preference listeners weakly, so this reader must stay
        // referenced elsewhere for callbacks to keep arriving.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key != null) {
            // Keys other than these four are ignored.
            when (key) {
                "IABTCF_gdprApplies" -> {
                    // gdprApplies is stored as an int, unlike the three string keys, so it
                    // bypasses updateConsentValue.
                    val gdprAppliesUpdated =
                        sharedPreferences.getInt(key, -1)
                    XMediatorLogger.debug(Category.consent) { "Key Changed: $key with value: $gdprAppliesUpdated" }
                    gdprApplies.set(gdprAppliesUpdated)
                    observers.forEach { it.onUpdatedGdprApplies(gdprAppliesUpdated) }
                }
                "IABUSPrivacy_String" -> {
                    updateConsentValue(sharedPreferences, key) {
                        usPrivacyString.set(it)
                        observers.forEach { listener -> listener.onUpdatedUsPrivacy(it) }
                    }
                }
                "IABTCF_TCString" -> {
                    updateConsentValue(sharedPreferences, key) {
                        tcString.set(it)
                        observers.forEach { listener -> listener.onUpdatedTcString(it) }
                    }
                }
                "IABTCF_AddtlConsent" -> {
                    updateConsentValue(sharedPreferences, key) {
                        acString.set(it)
                        observers.forEach { listener -> listener.onUpdatedAcConsent(it) }
                    }
                }
            }
        } else {
            // A null key means the preferences were cleared
            XMediatorLogger.debug(Category.consent) { "Preferences cleared, resetting consent values" }
            tcString.set(null)
            gdprApplies.set(-1)
            usPrivacyString.set(null)
            acString.set(null)
            // Each observer gets all four resets, in the order TC, gdprApplies, US privacy, AC.
            observers.forEach { listener ->
                listener.onUpdatedTcString(null)
                listener.onUpdatedGdprApplies(-1)
                listener.onUpdatedUsPrivacy(null)
                listener.onUpdatedAcConsent(null)
            }
        }
    }

    override fun setConsentListener(consentListener: ConsentListener) {
        setAndUpdateLastValues(consentListener)
        // The listener is added after the replay is launched, so a preference change arriving
        // before the coroutine finishes may reach it both by broadcast and by replay.
        observers.add(consentListener)
    }
}
