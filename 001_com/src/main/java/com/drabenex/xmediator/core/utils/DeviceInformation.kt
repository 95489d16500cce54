/*
 * Derives a device identifier by hashing the Android secure ANDROID_ID with MD5 and writing the
 * digest as uppercase hex, or returns an empty string when no ID is available.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import android.provider.Settings
import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class DeviceInformation(private val context: Context) {
    val deviceId: String
        get() {
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // A null or empty ID gives an empty string instead of a hash.
            return if (TextUtils.isEmpty(androidId)) {
                ""
            } else {
                md5(androidId).uppercase()
            }
        }

    private fun md5(s: String): String {
        return try {
            // Create MD5 Hash
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps a signed byte to 0..255, so byte -1 becomes ff, not a
                // negative value.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                // Left-pads single digits, e.g. 10 gives a then 0a, so each byte adds two
                // characters and the digest is 32 long.
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }
    }
}
