/*
 * Replaceable factory, whose default lambda builds a new OkHttpClient per call.
 */
package com.drabenex.xmediator.core.utils

import okhttp3.OkHttpClient

internal object OkHttpClientSupplier {
	@JvmStatic
	var okHttpClient: () -> OkHttpClient = { OkHttpClient() }
}
