/*
 * Maps stats keys that contain the CPM or impression-count names to short bta keys, keeping any
 * hist marker; all other keys pass through unchanged.
 */
package com.drabenex.xmediator.core.domain.stats

internal object AdStatsKeys {
    const val CPM_LAST = "cpm_last"
    const val IMPRESSION_COUNT = "impression_count"

    private fun btaCompose(post:String, isHist: Boolean): String = "bta${if (isHist) "_hist" else ""}_$post"

    private fun btaCount(isHist: Boolean): String = btaCompose("count", isHist)
    private fun btaCpm(isHist: Boolean): String = btaCompose("cpm",isHist)


    /**
     * CPM is checked first. For example, "hist_cpm_last" becomes "bta_hist_cpm" and
     * "impression_count" becomes "bta_count".
     */
    fun getTrackStatKey(key: String): String {
        return when{
            key.contains(CPM_LAST) -> btaCpm(key.contains("hist_"))
            key.contains(IMPRESSION_COUNT) -> btaCount(key.contains("hist_"))
            else-> key
        }
    }
}
