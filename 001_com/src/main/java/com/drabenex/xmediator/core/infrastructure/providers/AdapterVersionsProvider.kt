/*
 * Reads the app's manifest meta-data and caches every entry whose key starts with the mediation
 * package prefix as key-to-version strings. init must run before getAdapterVersions, or the map is
 * empty. getAdapterVersions logs the map and returns the same mutable instance, so a later init
 * changes what earlier callers hold.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

private val adapterVersionsCategory = Category("ADAPTER_VERSIONS")

internal class AdapterVersionsProvider(
    private val applicationContext: Context
) {

    private val adapterVersions: MutableMap<String, String> = mutableMapOf()

    fun init() {
        try {
            val packageName: String = applicationContext.packageName
            val applicationInfo: ApplicationInfo = applicationContext.packageManager.run {
                // On Android 13 (TIRAMISU) and newer, flags go through ApplicationInfoFlags; older
                // versions use the int overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                } else {
                    getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                }
            }

            // metaData is null when the manifest has no meta-data, which leaves an empty key list.
            val metaKeys: List<String> = applicationInfo.metaData?.keySet().orEmpty()
                .filter { key -> key.startsWith("com.drabenex.xmediator.mediation") }

            metaKeys.forEach { key: String ->
                val value: String = applicationInfo.metaData.getString(key, "")
                adapterVersions[key] = value
            }
        } catch (e: PackageManager.NameNotFoundException) {
            XMediatorLogger.error(adapterVersionsCategory) { "Failed to get adapter versions: $e" }
        }
    }

    fun getAdapterVersions(): Map<String, String> {
        XMediatorLogger.info(adapterVersionsCategory) { "Adapter versions: $adapterVersions" }
        return adapterVersions
    }
}
