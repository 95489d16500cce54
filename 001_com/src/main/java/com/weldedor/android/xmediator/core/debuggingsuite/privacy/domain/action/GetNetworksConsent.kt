package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.drabenex.xmediator.consent.domain.ConsentResolver
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Each partner's consent as the app's CMP stored it. A partner is looked up by its IAB TCF vendor
 * id, else by its Google Additional Consent id, as its init params give them; with neither it is
 * unsupported. A consent string that is absent or says nothing of the vendor counts as not granted.
 */
class GetNetworksConsent internal constructor(
    private val partners: () -> List<Partner>?,
    private val consentResolver: () -> ConsentResolver?,
) {
    fun execute(): Flow<NetworksConsent> = flow {
        val partners = partners()
        val resolver = consentResolver()
        if (partners == null || resolver == null) {
            emit(NetworksConsent.NotAvailable)
            return@flow
        }
        val groups = List(5) { mutableListOf<NetworkConsent>() }
        partners.forEach { partner ->
            val tcfVendorId = partner.vendorId(TCF_VENDOR_ID)
            val acVendorId = partner.vendorId(AC_VENDOR_ID)
            val group = when {
                tcfVendorId != null -> if (resolver.hasTcConsent(tcfVendorId) == true) TCF_GRANTED else TCF_NOT_GRANTED
                acVendorId != null -> if (resolver.hasAcConsent(acVendorId) == true) AC_GRANTED else AC_NOT_GRANTED
                else -> UNSUPPORTED
            }
            groups[group] += NetworkConsent(partner.name, tcfVendorId ?: acVendorId)
        }
        emit(NetworksConsent.Success(groups[UNSUPPORTED], groups[TCF_NOT_GRANTED], groups[AC_NOT_GRANTED], groups[TCF_GRANTED], groups[AC_GRANTED]))
    }

    private fun Partner.vendorId(key: String): Int? = (params[key] as? Number)?.toInt()

    private companion object {
        const val TCF_VENDOR_ID = "tcf_vendor_id"
        const val AC_VENDOR_ID = "ac_vendor_id"
        const val UNSUPPORTED = 0
        const val TCF_NOT_GRANTED = 1
        const val AC_NOT_GRANTED = 2
        const val TCF_GRANTED = 3
        const val AC_GRANTED = 4
    }
}
