package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceInformation

/**
 * The instance a result is about; notifyParams go back to the backend with the result.
 */
data class InternalInstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val notifyParams: Map<String, Any>?,
)

/**
 * Maps to the public type, which has no notifyParams.
 */
fun InternalInstanceInformation.toPublic(): InstanceInformation {
    return InstanceInformation(
        id = id,
        name = name,
        classname = classname,
        ecpm = ecpm
    )
}
