/*
 * App callbacks for a load's end: a LoadResult on success, or an error with a possibly null
 * result.
 */
package com.drabenex.xmediator.core.api.listeners

import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults

public interface LoadListener {
    public fun onLoaded(loadResult: LoadResult)

    public fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?)

    /**
     * The empty default lets implementers skip this callback.
     */
    public fun onPrebiddingFinished(result: PrebiddingResults) {}
}
