/*
 * Keeps caller-supplied properties in three maps by level and merges them for a requested level.
 * An UNSET request falls back to the level given to the constructor. A MEDIUM request returns the
 * low and medium entries, and a HIGH request returns the low and high entries, because each
 * selector checks for an equal level rather than a minimum. Initialize and close reset only the
 * low map.
 */
package com.drabenex.android.xmediator.device_properties.device.custom

import android.app.Application
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider

class CustomProvider(private val infoLevel: InfoLevel = InfoLevel.LOW) : PropertyProvider {

    private var lowProperties = mutableMapOf<String, Any>()
    private var mediumProperties = mutableMapOf<String, Any>()
    private var highProperties = mutableMapOf<String, Any>()

    override fun initialize(application: Application) {
        lowProperties = mutableMapOf()
    }

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        var fineGrainedInfoLevel = infoLevel

        if (fineGrainedInfoLevel == InfoLevel.UNSET) {
            fineGrainedInfoLevel = this.infoLevel
        }

        // Map plus keeps the right-hand value on a duplicate key, so a key held both as low and
        // medium comes back with its medium value on a MEDIUM request.
        return lowProperties +
            selectMediumProperties(fineGrainedInfoLevel) +
            selectHighProperties(fineGrainedInfoLevel)
    }

    private fun selectHighProperties(infoLevel: InfoLevel) =
        if (infoLevel == InfoLevel.HIGH) {
            highProperties
        } else {
            mapOf()
        }

    private fun selectMediumProperties(infoLevel: InfoLevel) =
        if (infoLevel == InfoLevel.MEDIUM) {
            mediumProperties
        } else {
            mapOf()
        }

    override fun close() {
        lowProperties.clear()
    }

    /**
     * UNSET is stored with LOW. Adding the same key again at the same level overwrites the earlier
     * value.
     */
    fun addProperty(property: Pair<String, Any>, infoLevel: InfoLevel = InfoLevel.LOW) {
        when (infoLevel) {
            InfoLevel.LOW,
            InfoLevel.UNSET -> lowProperties[property.first] = property.second

            InfoLevel.MEDIUM -> mediumProperties[property.first] = property.second

            InfoLevel.HIGH -> highProperties[property.first] = property.second
        }
    }
}
