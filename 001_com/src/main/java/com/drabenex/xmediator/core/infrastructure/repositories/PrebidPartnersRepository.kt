package com.drabenex.xmediator.core.infrastructure.repositories

/**
 * The names of the partners the init answer names as client or server bidders.
 */
interface PrebidPartnersRepository {
    fun save(partners: List<String>)

    val prebidPartners: List<String>
}
