package com.drabenex.xmediator.core.domain.banner

import android.view.View
import android.view.ViewGroup

/**
 * Makes the view a banner hands to the app and puts each ad view into it. view is null once
 * destroyed.
 */
internal interface EmbeddableInflater {
    val view: ViewGroup?

    val viewable: Viewable?

    fun inflate(view: View)

    fun destroy()
}
