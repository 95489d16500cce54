package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

import com.drabenex.xmediator.core.domain.initialization.entities.Partner

/**
 * The partners of the last successful initialization.
 */
internal interface PartnerRepository {
    fun save(partners: List<Partner>)

    fun getPartners(): List<Partner>
}
