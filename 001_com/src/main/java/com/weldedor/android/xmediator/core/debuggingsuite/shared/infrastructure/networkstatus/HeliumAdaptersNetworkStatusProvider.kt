/*
 * Reports the presence and version of the adapters that Chartboost mediation uses, as extra
 * network statuses for the debugging suite. It returns an empty list unless its feature toggle is
 * on and some partner matches. Each adapter is detected by loading its class through reflection,
 * and its version is read from a static String field on that package's BuildConfig class. A
 * missing class becomes MissingAdapter. A missing version only downgrades the result to "Unknown"
 * and still reports Successful.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.networkstatus

import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.withContext

internal class HeliumAdaptersNetworkStatusProvider(
    private val coroutineDispatchers: CoroutineDispatchers
) : NetworkStatusProvider {

    override suspend fun provideFor(partners: List<Partner>): List<NetworkStatus> = withContext(coroutineDispatchers.IO) {
        // Both conditions are needed: if the toggle is off, the partner list is not inspected and
        // the result is empty.
        if (XMediatorToggles.debuggingSuiteHeliumAdapters && containsHelium(partners)) findChartboostAdapters()
        else emptyList()
    }

    private fun containsHelium(partners: List<Partner>) = partners.any(::isHelium)

    /**
     * A partner matches on either a substring of its classname or an exact id, so only one of the
     * two has to be present.
     */
    private fun isHelium(partner: Partner): Boolean = partner.classname.contains("XMediatorHeliumMediationNetwork") ||
        partner.id == "chartboost_mediation"

    /**
     * The result holds two entries, or three when the Meta toggle is also on, in a fixed order.
     */
    private fun findChartboostAdapters(): List<NetworkStatus> = buildList {
        add(chartboostAdapter())
        add(googleBiddingAdapter())

        if (XMediatorToggles.isDebuggingSuiteHeliumMetaAdapterEnabled) {
            add(metaAdapter())
        }
    }

    private fun chartboostAdapter() = findChartboostAdapter(
        networkName = "ChartboostViaHelium",
        packageName = "com.chartboost.mediation.chartboostadapter",
        adapterName = "ChartboostAdapter",
        versionKey = "CHARTBOOST_MEDIATION_CHARTBOOST_ADAPTER_VERSION"
    )

    private fun googleBiddingAdapter() = findChartboostAdapter(
        networkName = "GoogleBiddingViaHelium",
        packageName = "com.chartboost.mediation.googlebiddingadapter",
        adapterName = "GoogleBiddingAdapter",
        versionKey = "CHARTBOOST_MEDIATION_GOOGLE_BIDDING_ADAPTER_VERSION"
    )

    private fun metaAdapter() = findChartboostAdapter(
        networkName = "MetaAudienceViaHelium",
        packageName = "com.chartboost.mediation.metaaudiencenetworkadapter",
        adapterName = "MetaAudienceNetworkAdapter",
        versionKey = "CHARTBOOST_MEDIATION_META_AUDIENCE_NETWORK_ADAPTER_VERSION"
    )

    private fun findChartboostAdapter(
        networkName: String,
        packageName: String,
        adapterName: String,
        versionKey: String
    ): NetworkStatus {
        val fullClassName = "$packageName.$adapterName"

        return try {
            // The loaded class is discarded; this call only checks presence and throws
            // ClassNotFoundException if the adapter is absent.
            Class.forName(fullClassName)

            val version = getBuildConfigField(networkName, packageName, versionKey)

            // The network name fills both name slots and the version fills both version slots.
            NetworkStatus.Successful(networkName, networkName, version, version)
        } catch (e: ClassNotFoundException) {
            XMediatorLogger.debug(Category.debuggingSuite) { "$networkName adapter not found. Message: ${e.message}" }
            NetworkStatus.MissingAdapter(networkName, networkName)
        } catch (e: Exception) {
            XMediatorLogger.warning(Category.debuggingSuite) { "$networkName adapter retrieval error. Message: ${e.message}" }
            NetworkStatus.MissingAdapter(networkName, networkName, "Failed to retrieve adapter info.")
        }
    }

    private fun getBuildConfigField(networkName: String, packageName: String, fieldName: String): String = try {
        val buildConfigClassName = "$packageName.BuildConfig"
        val buildConfigClass = Class.forName(buildConfigClassName)
        // get(null) reads a static field; getField finds only public fields; a missing field or a
        // non-String value throws, and the catch turns that into "Unknown".
        buildConfigClass.getField(fieldName).get(null) as String
    } catch (e: Exception) {
        XMediatorLogger.warning(Category.debuggingSuite) { "Failed to retrieve $networkName SDK version. Message: ${e.message}" }
        "Unknown"
    }
}
