/*
 * Outcomes reported by banner impression tracking: success, or an error carrying a numeric code
 * and message.
 */
package com.drabenex.xmediator.core.domain.banner

sealed class ImpressionResult {

    object Success : ImpressionResult()

    sealed class Error(val code: Int, val message: String) : ImpressionResult() {

        object NotEnoughViewingTime :
            Error(code = 120000, message = "Banner ad view not shown for the whole impression time.")

        object Obstructed : Error(code = 120001, message = "Banner ad view was obstructed.")
    }
}
