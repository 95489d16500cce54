/*
 * App callbacks for a shown ad: display, show failure, click, dismissal and impression with
 * ImpressionData.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError

public interface ShowListener {
    public fun onShowed()

    public fun onFailedToShow(showError: ShowError)

    public fun onClicked()

    public fun onDismissed()

    public fun onImpression(impressionData: ImpressionData)
}
