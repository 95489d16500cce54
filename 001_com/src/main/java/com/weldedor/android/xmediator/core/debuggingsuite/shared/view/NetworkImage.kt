package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import com.drabenex.xmediator.core.utils.HostSupplier
import java.util.Locale

/**
 * Shows a network's logo, fetched from the mediation backend's host: logos/<name in lower case>.png.
 */
internal fun RemoteImageView.setNetworkImageUrlByName(name: String) =
    setImageUrl("${HostSupplier.host}logos/${name.lowercase(Locale.ENGLISH)}.png")
