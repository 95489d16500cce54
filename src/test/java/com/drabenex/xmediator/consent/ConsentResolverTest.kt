/*
 * Builds TCF core strings for chosen vendors and checks how the consent resolver reads the IAB
 * values in the default shared preferences. The first test stores TC, AC, US privacy and
 * gdprApplies values, then checks per-vendor answers and their change when the preferences change.
 * It then checks how CMPEnrichedConsentRepositoryDefault adds to the consent map under each
 * toggle. The other tests cover a removed AC string and strings the decoders cannot read, which
 * answer null instead of false. Toggles are reset after each test.
 */
package com.drabenex.xmediator.consent

import android.os.Looper
import com.drabenex.xmediator.consent.infrastructure.ACConsentDecoder
import com.drabenex.xmediator.consent.infrastructure.TCConsentDecoder
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.domain.consent.CMPEnrichedConsentRepositoryDefault
import com.drabenex.xmediator.core.domain.consent.putConsent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A TCF v2 core string giving consent to the vendors named, and to no other. */
internal fun tcString(vararg vendors: Int): String {
    // Collects the string bit by bit, field by field, and then packs those bits into bytes.
    val bits = StringBuilder()
    // Writes the value in binary, left-padded with zeros to the field width, so it takes exactly
    // width bits as long as it fits.
    fun put(value: Long, width: Int) = bits.append(value.toString(2).padStart(width, '0'))
    // version, created, updated, cmp id and version, screen, language "EN", vendor list, policy
    listOf(2L to 6, 16_000_000_000L to 36, 16_000_000_000L to 36, 10L to 12, 1L to 12, 1L to 6, 4L * 64 + 13 to 12, 100L to 12, 2L to 6)
        .forEach { (value, width) -> put(value, width) }
    put(0, 14) // service specific, non-standard texts, special features
    put(0xFFFFFF, 24); put(0, 25); put(4L * 64 + 18, 12) // purposes, legitimate interests, one treatment, "ES"
    // The vendor section gives the highest id in 16 bits, a 0 bit, then one bit per id from 1 to
    // that max; tcString(7, 42) writes 42 bits with bits 7 and 42 set. At least one vendor must be
    // given, since max() throws on an empty array.
    put(vendors.max().toLong(), 16); put(0, 1)
    (1..vendors.max()).forEach { put(if (it in vendors) 1 else 0, 1) }
    put(0, 17); put(0, 12) // no legitimate interest vendors, no publisher restrictions
    // Zero-pads to a whole number of bytes, so that chunked(8) yields only full bytes.
    while (bits.length % 8 != 0) bits.append('0')
    // Each 8-bit chunk is parsed in base 2; toByte keeps the low 8 bits, so values above 127 wrap
    // to negative bytes with the same bits, which are then base64url-encoded without padding.
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray())
}

@RunWith(RobolectricTestRunner::class)
class ConsentResolverTest {

    @After
    fun resetToggles() = XMediatorToggles.setToggles(emptySet())

    @Test
    fun theCmpStringsAreDecodedPerVendorAndEnrichTheConsentWhileTheResolverToggleIsOn() {
        val app = RuntimeEnvironment.getApplication()
        // The IAB keys are read from the app's default preferences file, named after the package.
        val preferences = app.getSharedPreferences("${app.packageName}_preferences", 0)
        preferences.edit().putString("IABTCF_TCString", tcString(7, 42)).putString("IABTCF_AddtlConsent", "2~1.35.41")
            .putString("IABUSPrivacy_String", "1YYN").putInt("IABTCF_gdprApplies", 1).commit()

        val resolver = ConsentUtils.initialize(app)
        val until = System.currentTimeMillis() + 5000
        // Polls for up to 5 seconds while getGdprApplies() still returns -1.
        while (resolver.getGdprApplies() == -1 && System.currentTimeMillis() < until) Thread.sleep(10)

        // Vendors 7 and 42 were encoded into the string and 8 was not.
        assertEquals(listOf(true, true, false), listOf(7, 42, 8).map { ConsentUtils.hasTcConsent(it) })
        // Only ids listed in the AC string grant consent: 35 is listed and 36 is not.
        assertEquals(listOf(true, false), listOf(35, 36).map { resolver.hasAcConsent(it) })

        preferences.edit().putString("IABTCF_TCString", tcString(8)).apply()
        // Idling the main looper delivers the preference change, so the answers below come from
        // the new string.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, true), listOf(7, 8).map { ConsentUtils.hasTcConsent(it) })

        val repository = CMPEnrichedConsentRepositoryDefault({ ConsentInformation(hasUserConsent = true) }, resolver)
        val plain = mapOf<String, Any>("app_id" to "a").putConsent(runBlocking { repository.get() }!!)
        // With no toggle set, only the has_user_consent value from the ConsentInformation is
        // added.
        assertEquals(mapOf("app_id" to "a", "com_drabenex_xmediator_has_user_consent" to true), plain)

        // Turning on adapter_consent_resolver lets the stored CMP values add do_not_sell and
        // economic_area.
        XMediatorToggles.setToggles(setOf("adapter_consent_resolver"))
        val enriched = mapOf<String, Any>().putConsent(runBlocking { repository.get() }!!)
        assertEquals(
            mapOf(
                "com_drabenex_xmediator_has_user_consent" to true,
                "com_drabenex_xmediator_do_not_sell" to true,
                "com_drabenex_xmediator_economic_area" to "eea",
            ),
            enriched,
        )

        XMediatorToggles.setToggles(setOf("xmediator_consent_information_disabled"))
        // This toggle makes the repository return no consent at all.
        assertNull(runBlocking { repository.get() })
    }

    @Test
    fun anAcStringTheCmpRemovedGrantsNoVendor() {
        val app = RuntimeEnvironment.getApplication()
        val preferences = app.getSharedPreferences("${app.packageName}_preferences", 0)
        preferences.edit().putString("IABTCF_AddtlConsent", "2~1.35").commit()
        val resolver = ConsentUtils.initialize(app)
        // Waits until the resolver has read the stored AC string.
        until { resolver.hasAcConsent(35) == true }

        preferences.edit().remove("IABTCF_AddtlConsent").apply()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the key is removed, the answer is null rather than false.
        assertNull(resolver.hasAcConsent(35))
    }

    @Test
    fun stringsThatCannotBeDecodedGiveNoAnswer() {
        val tc = TCConsentDecoder()
        tc.setConsent("not a tc string")
        assertNull(tc.hasConsent(7))
        // The first 12 characters are too short to hold the vendor section, so no answer is given.
        tc.setConsent(tcString(7).take(12))
        assertNull(tc.hasConsent(7))
        tc.setConsent(tcString(7))
        // Setting null clears a string that was decoded before.
        tc.setConsent(null)
        assertNull(tc.hasConsent(7))

        val ac = ACConsentDecoder()
        // A version prefix other than 2 is not decoded, so vendor 35 gets no answer.
        ac.setConsent("3~1.35")
        assertNull(ac.hasConsent(35))
    }
}
