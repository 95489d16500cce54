/*
 * Builds the debugging suite's network status report on the IO dispatcher. A stored partner whose
 * class name is a key in the adapter versions map is reported as successful with that version.
 * Otherwise, a reflective read of VERSION_NAME from the BuildConfig in the partner class's package
 * decides between a success and a missing-adapter entry. When the toggle is on, a separate
 * MetaViaAdMob entry is appended after all partner entries, built by reflection on fixed class
 * names.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.infrastructure.providers.AdapterVersionsProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.PartnerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import kotlinx.coroutines.withContext

internal class ReflectionNetworkStatusService(
    private val partnerRepository: PartnerRepository,
    private val adapterVersionsProvider: AdapterVersionsProvider,
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusService {

    override suspend fun getNetworksStatus(): List<NetworkStatus> = withContext(coroutineDispatchers.IO) {
        buildList {
            addPartnerStatuses(
                partners = partnerRepository.getPartners(),
                versions = adapterVersionsProvider.getAdapterVersions(),
                statuses = this
            )
            if (XMediatorToggles.isMetaViaAdMobDebugEnabled) {
                addMetaViaAdMobStatus(this)
            }
        }
    }

    private fun addPartnerStatuses(
        partners: List<Partner>,
        versions: Map<String, String>,
        statuses: MutableList<NetworkStatus>
    ) {
        // Entries found in the map come first and the rest follow, so the report order differs
        // from the repository order when the two kinds interleave.
        partners.filter { versions.containsKey(it.classname) }.forEach { partner ->
            val version = versions[partner.classname]!!
            // The short version is the text before the first dot, so "21.3.0" gives "21"; a
            // version with no dot is kept whole.
            val shortcutVersion = version.substringBefore(".")
            statuses.add(
                NetworkStatus.Successful(
                    partner.id,
                    partner.name,
                    shortcutVersion,
                    version
                )
            )
        }

        partners.filterNot { versions.containsKey(it.classname) }.forEach { partner ->
            statuses.add(checkPartnerStatus(partner))
        }
    }

    private fun checkPartnerStatus(partner: Partner): NetworkStatus =
        try {
            // The BuildConfig is looked up in the package of the partner class: for a classname
            // "a.b.Adapter" the class loaded is "a.b.BuildConfig".
            val version =
                Class
                    .forName("${partner.classname.substringBeforeLast(".")}.BuildConfig")
                    .getField("VERSION_NAME")
                    .get(null) as String
            val shortcutVersion = version.substringBefore(".")
            NetworkStatus.Successful(partner.id, partner.name, shortcutVersion, version)
        } catch (e: ClassNotFoundException) {
            NetworkStatus.MissingAdapter(partner.id, partner.name)
        } catch (e: Exception) {
            NetworkStatus.MissingAdapter(partner.id, partner.name, "Failed to retrieve adapter info.")
        }

    private fun addMetaViaAdMobStatus(statuses: MutableList<NetworkStatus>) {
        try {
            // Throws ClassNotFoundException when the adapter class is absent
            val adapterClassname = "com.google.ads.mediation.facebook.FacebookMediationAdapter"
            Class.forName(adapterClassname)
            val adapterClassBuildConfig = "com.google.ads.mediation.facebook.BuildConfig"
            val adapterVersion =
                Class
                    .forName(adapterClassBuildConfig)
                    .getField("ADAPTER_VERSION")
                    .get(null) as String
            val sdkBuildConfig = "com.facebook.ads.BuildConfig"
            val sdkVersion =
                Class
                    .forName(sdkBuildConfig)
                    .getField("VERSION_NAME")
                    .get(null) as String
            // Unlike the partner entries, which pass a short and a full version, these two slots
            // hold the SDK's VERSION_NAME and the adapter's ADAPTER_VERSION, read from different
            // BuildConfig classes.
            statuses.add(NetworkStatus.Successful("MetaViaAdMob", "MetaViaAdMob", sdkVersion, adapterVersion))
        } catch (e: ClassNotFoundException) {
            statuses.add(NetworkStatus.MissingAdapter("MetaViaAdMob", "MetaViaAdMob"))
        } catch (e: Exception) {
            statuses.add(
                NetworkStatus.MissingAdapter(
                    "MetaViaAdMob",
                    "MetaViaAdMob",
                    "Failed to retrieve adapter info."
                )
            )
        }
    }
}
