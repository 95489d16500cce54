/*
 * Closed set of adapter load failures, each with a numeric code and a name that toString returns.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError(val code: Int, val message: String) {

    override fun toString(): String = message

    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : AdapterLoadError(1, "RequestFailed") {
        /**
         * For example: "RequestFailed {adapterCode: 3, errorName: null, reason: null}".
         */
        override fun toString(): String {
            return "$message {adapterCode: $adapterCode, errorName: $errorName, reason: $reason}"
        }
    }

    object Timeout : AdapterLoadError(2, "Timeout")

    /**
     * This shares code 2 with Timeout, so tell the two apart by type, not by code.
     */
    object InitTimeout : AdapterLoadError(2, "InitTimeout")

    object Initialization : AdapterLoadError(3, "Initialization")

    object InvalidConfiguration : AdapterLoadError(4, "InvalidConfiguration")

    object InvalidClassname : AdapterLoadError(5, "InvalidClassname")

    object ReInitialization : AdapterLoadError(6, "ReInitialization")

    object UnsupportedType : AdapterLoadError(7, "UnsupportedType")

    /**
     * The inherited toString prints only "Skipped" and leaves out reason.
     */
    class Skipped(val reason: String) : AdapterLoadError(8, "Skipped")

    object Unexpected : AdapterLoadError(9, "Unexpected")
}
