/*
 * Gives key-to-value properties at a chosen InfoLevel; values may be null.
 */
package com.drabenex.android.xmediator.device_properties.domain

import android.app.Application

interface PropertyProvider {
    fun initialize(application: Application)

    fun getInfoMap(infoLevel: InfoLevel): Map<String, Any?>

    fun close()
}
