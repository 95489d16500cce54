/*
 * Reads the device advertising id from Google Play services on the IO dispatcher. It returns an
 * empty string when limit-ad-tracking is on, when the id is null, or when the lookup throws an
 * Exception.
 */
package com.drabenex.xmediator.core.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.initialization.utils.init
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdvertisingIdRetriever {

	suspend fun retrieveAdvertisingId(context: Context): String = withContext(Dispatchers.IO) {
		val advertisingId = try {
			val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
			// When the user limits ad tracking, the result is empty rather than the id.
			if (!info.isLimitAdTrackingEnabled) info.id.orEmpty() else ""
		} catch (e: Exception) {
			logRetrievalStatus { "Failed to retrieve advertising id." }
			""
		}

		logRetrievalStatus { "Retrieved advertising id successfully." }
		advertisingId
	}

	/**
	 * Prefixes each message with the class name and logs it at debug level under the init
	 * category.
	 */
	private fun logRetrievalStatus(message: () -> String) {
		XMediatorLogger.debug(Category.init) {
			"AdvertisingIdRetriever: ${message()}"
		}
	}
}
