package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

/**
 * What a remote appender sends: lines at level or above, of these categories (Category("ANY")
 * for all), tagged with the user, the app and the country.
 */
data class LogConfig(
    val level: Level,
    val categories: Set<Category>,
    val userId: String,
    val appKey: String,
    val countryCode: String,
)
