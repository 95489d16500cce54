package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

/**
 * An ad that shows itself on an activity and reports through showListener.
 */
interface Showable {
    var showListener: AdapterShowListener?

    fun show(activity: Activity)
}
