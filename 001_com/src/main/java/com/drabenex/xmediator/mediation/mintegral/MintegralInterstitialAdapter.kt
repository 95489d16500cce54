/*
 * Wraps a FullScreenCustomAdapter as an interstitial and reserves loadParams.unitId, so no two
 * live instances of this class load the same unit at once. onLoad checks the activity and the
 * shared reservation set, reserves the ID, then passes the load listener and params to the wrapped
 * adapter. onShowed hands over the show listener and then shows. onDestroy frees the ID only if
 * this instance reserved it.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

import java.lang.ref.WeakReference

internal class MintegralInterstitialAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : InterstitialAdapter() {

    /**
     * Guards onDestroy: an instance rejected with ALREADY_LOADED must not remove an ID that
     * another instance holds.
     */
    private var wasAdded = false

    /**
     * Shared only by instances of this class; the rewarded adapter keeps its own set, so one ID
     * can be in use by both at once.
     */
    companion object{
        //unitId
        private val adUnitsInUse: HashSet<String> = HashSet()
    }

    override fun onLoad() {
        val activity = activityWeakReference.get()
        val unitId = loadParams.unitId
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "MISSING_ACTIVITY"))
        } else if (adUnitsInUse.contains(unitId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "ALREADY_LOADED"))
        } else {
            wasAdded = true
            adUnitsInUse.add(unitId)
            loadFullscreen(activity)
        }
    }

    override fun onShowed(activity: Activity) {
        fullScreenCustomAdapter.setShowListener(showListener)
        fullScreenCustomAdapter.show()
    }

    override fun onDestroy() {
        if(wasAdded){
            adUnitsInUse.remove(loadParams.unitId)
            fullScreenCustomAdapter.destroy()
        }
    }

    override fun isReady(): Boolean = fullScreenCustomAdapter.isReady()

    private fun loadFullscreen(activity: Activity){
        fullScreenCustomAdapter.apply {
            setLoadListener(this@MintegralInterstitialAdapter.loadListener)
            load(activity, loadParams)
        }
    }
}
