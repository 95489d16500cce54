/*
 * Holds one partner entry in the shape Gson reads it from the snake_case JSON keys, and turns it
 * into the domain Partner. toPartner fills in the values that the payload may leave out.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.google.gson.annotations.SerializedName
import kotlin.time.Duration.Companion.seconds

internal data class PartnerInitDTO(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("classname")
    val classname: String,
    @SerializedName("params")
    val params: Map<String, Any>,
    @SerializedName("bid_config")
    val bidConfig: Map<String, List<SlotDto>>?,
    @SerializedName("init_timeout")
    val initTimeout: Long?,
    @SerializedName("early_init")
    val earlyInit: Boolean,
    @SerializedName("mode")
    val mode: String
) {

    /**
     * A missing init_timeout becomes 5 seconds, which is 5000 ms. A missing bid_config stays null;
     * otherwise each slot list is converted element by element with toSlot. The raw mode string
     * goes to PartnerMode.parse.
     */
    fun toPartner(): Partner {
        return Partner(
            id = id,
            name = name,
            classname = classname,
            params = params,
            bidConfig = bidConfig?.mapValues { it.value.map { it.toSlot() } },
            initTimeout = initTimeout ?: 5.seconds.inWholeMilliseconds,
            earlyInit = earlyInit,
            mode = PartnerMode.parse(mode),
        )
    }
}
