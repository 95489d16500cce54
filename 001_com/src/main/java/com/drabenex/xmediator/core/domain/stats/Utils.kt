/*
 * Builds stats entries from an eCPM list: the latest value and the count.
 */
package com.drabenex.xmediator.core.domain.stats

internal fun List<Float>.toEcpmStatsMap(prefix: String = ""): Map<String, Any> {
    if (isEmpty()) {
        return emptyMap()
    }
    return mapOf(
        prefix + AdStatsKeys.CPM_LAST to last(),
        prefix + AdStatsKeys.IMPRESSION_COUNT to size
    )
}
