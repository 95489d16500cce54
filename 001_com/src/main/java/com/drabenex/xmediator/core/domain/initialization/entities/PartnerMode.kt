/*
 * Lists the partner modes with their string values. parse matches a string exactly and throws
 * IllegalStateException for an unknown value, so "Mediation" fails.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal enum class PartnerMode(val value: String) {
    MEDIATION("mediation"),
    CLIENT_BIDDING("client_bidding"),
    SERVER_BIDDING("server_bidding"),
    CLIENT_AGGREGATOR("client_aggregator");

    companion object {
        fun parse(value: String): PartnerMode = values().firstOrNull { it.value == value } ?: error("Unknown Mode: $value")
    }
}
