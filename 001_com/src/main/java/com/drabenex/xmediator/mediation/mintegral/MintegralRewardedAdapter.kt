/*
 * Wraps a FullScreenCustomAdapter as a rewarded ad and reserves loadParams.unitId, so no two live
 * instances of this class load the same unit at once. onLoad fails with MISSING_ACTIVITY if the
 * activity was collected, or with ALREADY_LOADED if the ID is reserved. Otherwise it reserves the
 * ID and starts the wrapped load with the load listener. onShowed attaches the reward and show
 * listeners before showing, and onDestroy frees the ID only when this instance reserved it.
 */
package com.drabenex.xmediator.mediation.mintegral

import android.app.Activity

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.mintegral.domain.FullScreenCustomAdapter

import java.lang.ref.WeakReference

internal class MintegralRewardedAdapter(
    private val loadParams: MintegralLoadParams,
    private val activityWeakReference: WeakReference<Activity>,
    private val fullScreenCustomAdapter: FullScreenCustomAdapter
) : RewardedAdapter() {

    /**
     * Stays false after a rejected load, so onDestroy leaves the other holder's reservation
     * intact.
     */
    private var wasAdded = false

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
        fullScreenCustomAdapter.apply {
            setRewardedListener(rewardListener)
            setShowListener(this@MintegralRewardedAdapter.showListener)
            show()
        }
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
            setLoadListener(this@MintegralRewardedAdapter.loadListener)
            load(activity, loadParams)
        }
    }
}
