package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError

/**
 * An instance's error for the engine: its kind (the error's class name, e.g. "Timeout") and text.
 */
data class InstanceErrorDto(val type: String, val message: String) {
    companion object {
        @JvmStatic
        fun from(error: InstanceError): InstanceErrorDto = InstanceErrorDto(error.javaClass.simpleName, error.message)
    }
}
