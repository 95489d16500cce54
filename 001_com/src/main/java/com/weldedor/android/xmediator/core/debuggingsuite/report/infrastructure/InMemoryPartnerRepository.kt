/*
 * Keeps the latest saved partner list in memory, starting empty. Each save replaces the whole
 * list, and reads return the list reference that was last saved.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.PartnerRepository

internal class InMemoryPartnerRepository : PartnerRepository {
    private var partners: List<Partner> = emptyList()

    override fun save(partners: List<Partner>) {
        this.partners = partners
    }

    override fun getPartners(): List<Partner> = partners
}
