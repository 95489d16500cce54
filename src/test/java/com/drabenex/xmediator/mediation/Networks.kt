package com.drabenex.xmediator.mediation

import android.os.SystemClock
import android.view.ViewGroup
import com.drabenex.xmediator.core.api.Events
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import org.robolectric.shadows.ShadowDialog

/** Shows a loaded full-screen ad, taps it, lets its video play for videoMillis and closes it. */
fun showFullscreen(events: Events, videoMillis: Long, show: () -> Unit) {
    show()
    until { events.list.any { it.startsWith("impression") } }
    val ad = ShadowDialog.getLatestDialog()
    ad.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
    val shown = SystemClock.uptimeMillis()
    until { SystemClock.uptimeMillis() > shown + videoMillis }
    ad.dismiss()
    until { "dismissed" in events.list }
}

/** The error of the load result's one failed instance, as the app reads it. */
val LoadResult?.instanceError: String
    get() = (this!!.instances.single() as InstanceResult.Failure).error.message
