/*
 * One buffered load's placement, a flag set once a worker takes it, and an attachable request.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.buffer.BufferEvent

internal class JobWorking(
    val placement: Placement,
    var working: Boolean = false,
    var getAdBuffer: BufferEvent.GetAdBuffer? = null
)
