/*
 * Reports hardware facts taken from Build and from the app's display metrics, with more keys at
 * higher levels. Manufacturer, model and brand are always returned, display keys are added from
 * MEDIUM, and build details are added at HIGH. An UNSET request uses the constructor level, which
 * is HIGH by default. Resources are set by initialize and dropped by close; without them the
 * display values read as zero in portrait.
 */
package com.drabenex.android.xmediator.device_properties.device.hardware

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.PropertyProvider
import com.drabenex.android.xmediator.device_properties.domain.key

class HardwareProvider(private val infoLevel: InfoLevel = InfoLevel.HIGH) : PropertyProvider {

    companion object {
        const val ORIENTATION_PORTRAIT = "portrait"
        const val ORIENTATION_LANDSCAPE = "landscape"
    }

    private var resources: Resources? = null

    override fun getInfoMap(infoLevel: InfoLevel): Map<String, Any> {
        var fineGrainedInfoLeve = infoLevel

        if (fineGrainedInfoLeve == InfoLevel.UNSET) {
            fineGrainedInfoLeve = this.infoLevel
        }

        // A LOW request yields only the three device keys, MEDIUM adds the four display keys, and
        // HIGH adds the build keys as well.
        return getDeviceInfo() + getDisplayInfo(fineGrainedInfoLeve) + getBuildInfo(fineGrainedInfoLeve)
    }

    override fun initialize(application: Application) {
        resources = application.resources
    }

    override fun close() {
        resources = null
    }

    private fun getBuildInfo(infoLevel: InfoLevel): Map<String, Any> =
        if (infoLevel >= InfoLevel.HIGH) {
            mapOf(
                Key.HARDWARE_DEVICE.key() to Build.DEVICE,
                Key.HARDWARE_BOARD.key() to Build.BOARD,
                Key.HARDWARE_TYPE.key() to Build.TYPE,
                Key.HARDWARE_TAGS.key() to Build.TAGS,
                Key.HARDWARE_HOST.key() to Build.HOST,
                Key.HARDWARE_PRODUCT.key() to Build.PRODUCT,
                Key.HARDWARE_DISPLAY.key() to Build.DISPLAY,
                Key.HARDWARE_HWD.key() to Build.HARDWARE
            )
        } else {
            mapOf()
        }

    private fun getDisplayInfo(infoLevel: InfoLevel): Map<String, Any> {
        // While resources is null, before initialize or after close, each metric falls back to 0.
        val densityDpi = resources?.displayMetrics?.densityDpi ?: 0
        val heightPixels = resources?.displayMetrics?.heightPixels ?: 0
        val widthPixels = resources?.displayMetrics?.widthPixels ?: 0

        // The check relies on InfoLevel's ordering, so a HIGH request also passes this MEDIUM
        // test.
        return if (infoLevel >= InfoLevel.MEDIUM) {
            mapOf(
                Key.HARDWARE_DENSITY_DPI.key() to densityDpi,
                Key.HARDWARE_PIXELS_WIDTH.key() to if (isPortrait(resources)) widthPixels else heightPixels,
                Key.HARDWARE_PIXELS_HEIGHT.key() to if (!isPortrait(resources)) {
                    widthPixels
                } else {
                    heightPixels
                },
                Key.HARDWARE_ORIENTATION.key() to
                    if (isPortrait(resources)) {
                        ORIENTATION_PORTRAIT
                    } else {
                        ORIENTATION_LANDSCAPE
                    }
            )
        } else {
            mapOf()
        }
    }

    private fun getDeviceInfo() =
        mapOf(
            Key.HARDWARE_MANUFACTURER.key() to Build.MANUFACTURER,
            Key.HARDWARE_MODEL.key() to Build.MODEL,
            Key.HARDWARE_BRAND.key() to Build.BRAND
        )

    /**
     * With null resources this counts as portrait, so no swap happens and the orientation reads
     * portrait.
     */
    private fun isPortrait(resources: Resources?): Boolean {
        if (resources == null) {
            return true
        }

        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
