/*
 * Holds the most recently saved prebid partner names in memory; each save replaces the whole list,
 * which starts empty.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

class InMemoryPrebidPartnersRepository : PrebidPartnersRepository {

    private var partners: List<String> = emptyList()

    override fun save(partners: List<String>) {
        this.partners = partners
    }

    override val prebidPartners: List<String>
        get() = partners
}
