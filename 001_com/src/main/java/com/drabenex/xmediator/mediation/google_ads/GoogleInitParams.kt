/*
 * Reads the adapter-initialization flag from the raw Google init params.
 */
package com.drabenex.xmediator.mediation.google_ads

internal data class GoogleInitParams(val initializeAdapters: Boolean) {

    companion object {
        /**
         * toString turns a missing key into "null", so a missing key or any text other than "true"
         * gives false.
         */
        fun createFrom(params: Map<String, Any?>) =
            GoogleInitParams(
                initializeAdapters = params["initialize_adapters"].toString().toBoolean()
            )
    }
}
