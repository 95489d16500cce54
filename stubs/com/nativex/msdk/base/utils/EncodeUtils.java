/*
 * Stand-in for the ad SDK's encoder (com.nativex.msdk, not in the tree): encodes a value sent to the
 * campaign's server as URL-safe Base64 of its UTF-8 bytes; null stays null.
 */
package com.nativex.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncodeUtils {

	public static String encode(String value) {
		return value == null ? null
				: Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
