package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceInformation

/**
 * Maps to the public type; the field classname becomes className.
 */
fun InternalInstanceInformation.toPublic(): InstanceInformation {
    return InstanceInformation(
        id = id,
        name = name,
        className = classname,
        ecpm = ecpm
    )
}
