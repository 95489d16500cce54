/*
 * Lists the supported bid types, each with its string value.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

enum class BidType(val value: String) {
    MRAID("mraid"), VAST("vast");

    companion object {
        /**
         * Matches the exact, case-sensitive string, so "MRAID" throws IllegalStateException
         * through error().
         */
        fun parse(value: String): BidType {
            return when (value) {
                MRAID.value -> MRAID
                VAST.value -> VAST
                else -> error("Unknown BidType: $value")
            }
        }
    }
}
