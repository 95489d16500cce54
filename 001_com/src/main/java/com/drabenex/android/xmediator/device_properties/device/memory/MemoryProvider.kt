/*
 * Reports memory figures from three sources: system memory from ActivityManager, app heap from
 * Runtime, and per-category usage from Debug. The system snapshot is filled once in initialize, so
 * those values reflect that moment rather than the time of the call. Close nulls the snapshot,
 * after which getInfoMap returns an empty map. An UNSET request uses the constructor level, LOW by
 * default. Runtime keys are added from MEDIUM and Debug stats at HIGH.
 */
package com.drabenex.android.xmediator.device_properties.device.memory

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Debug
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

class MemoryProvider(private val infoLevel: InfoLevel = InfoLevel.LOW) : PropertyProvider {

    /**
     * The snapshot is filled only by initialize. Until then it keeps its default field values.
     */
    private var memoryInfo: ActivityManager.MemoryInfo? = ActivityManager.MemoryInfo()

    override fun initialize(application: Application) {
        (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?> {
        var fineGrainedInfoLevel = infoLevel

        if (fineGrainedInfoLevel == InfoLevel.UNSET) {
            fineGrainedInfoLevel = this.infoLevel
        }

        // The snapshot is null only after close.
        return if (memoryInfo == null) {
            mapOf()
        } else {
            // The Debug stat for total-pss uses the same key as the runtime app usage, and the
            // right-hand map wins. At HIGH on API 23 and above, total PSS therefore replaces the
            // runtime usage value.
            getSystemMemory() + getRuntimeMemoryFor(fineGrainedInfoLevel) + getDebugMemoryStats(
                fineGrainedInfoLevel
            )
        }
    }

    override fun close() {
        memoryInfo = null
    }

    private fun getSystemMemory(): Map<String, Any?> =
        mapOf(
            Key.MEMORY_TOTAL.key() to bytesToMB(memoryInfo!!.totalMem),
            Key.MEMORY_FREE.key() to bytesToMB(memoryInfo!!.availMem),
            Key.MEMORY_FREE_PERCENTAGE.key() to ((memoryInfo!!.availMem / memoryInfo!!.totalMem.toDouble()) * 100).toInt(),
            Key.MEMORY_THRESHOLD.key() to bytesToMB(memoryInfo!!.threshold),
        )

    private fun getRuntimeMemoryFor(infoLevel: InfoLevel): Map<String, Any?> =
        if (infoLevel >= InfoLevel.MEDIUM) {
            getRuntimeMemory()
        } else {
            mapOf()
        }

    private fun getRuntimeMemory(): Map<String, Any?> {
        val runtime = Runtime.getRuntime()
        // Used memory is the heap already allocated minus the free part of that allocation.
        val used = runtime.totalMemory() - runtime.freeMemory()
        // The value is the share of the max heap not yet used. For example, a 512 MB max with 128
        // MB used gives (512−128)/512×100 = 75.
        val usedPercentage = (((runtime.maxMemory().toDouble() - used) /
            runtime.maxMemory()) * 100).toInt()

        return mapOf(
            Key.MEMORY_APP_USAGE.key() to bytesToMB(used),
            Key.MEMORY_APP_FREE_PERCENTAGE.key() to usedPercentage,
            Key.MEMORY_APP_MAX.key() to bytesToMB(runtime.maxMemory())
        )
    }

    private fun getDebugMemoryStats(infoLevel: InfoLevel): Map<String, Long> {
        // Debug.MemoryInfo.memoryStats exists only from API 23, so older devices get no stats even
        // at HIGH.
        return if (Build.VERSION.SDK_INT >= 23 && infoLevel >= InfoLevel.HIGH) {
            val memoryInfo = Debug.MemoryInfo()
            Debug.getMemoryInfo(memoryInfo)

            // The stats arrive as kB strings keyed by summary names. Unknown names are filtered
            // out before the keys are renamed, and each value is parsed and converted to MB.
            memoryInfo.memoryStats
                .filter { it.toStatKey().isNotEmpty() }
                .mapValues { kBytesToMB(it.value.toLong()) }
                .mapKeys { it.toStatKey() }
        } else {
            mapOf()
        }
    }

    /**
     * Any summary name not listed maps to an empty string, which the filter above drops.
     */
    private fun Map.Entry<String, Any?>.toStatKey(): String =
        when (key) {
            "summary.system" -> Key.MEMORY_HEAP_SYSTEM_USAGE.key()
            "summary.java-heap" -> Key.MEMORY_HEAP_JAVA_USAGE.key()
            "summary.graphics" -> Key.MEMORY_HEAP_GRAPHIC_USAGE.key()
            "summary.stack" -> Key.MEMORY_HEAP_STACK_USAGE.key()
            "summary.code" -> Key.MEMORY_HEAP_CODE_USAGE.key()
            "summary.private-other" -> Key.MEMORY_HEAP_OTHER_USAGE.key()
            "summary.native-heap" -> Key.MEMORY_HEAP_NATIVE_USAGE.key()
            "summary.total-pss" -> Key.MEMORY_APP_USAGE.key()
            else -> ""
        }
}
