package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public object XMediatorSdk {

    /**
     * Each read goes to the repository's sync value, so it reflects only saves that have already
     * finished.
     */
    @JvmStatic
    public val consentInformation: ConsentInformation
        get() = DIComponent.consentRepository.sync

    /**
     * Initializes the mediation SDK.
     *
     * @param activity The current activity being presented on the screen. (Required)
     * @param appKey The key provided for this application. (Required)
     * @param initCallback A callback for initializing the mediation SDK. (Required)
     * @param initSettings The settings for initialization. (Optional)
     * @param mediationCallback The callback used to receive ads during mediation. (Optional)
     */
    @JvmStatic
    @JvmOverloads
    public fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit = {}
    ) {
        DIComponent.initializer.initialize(activity, appKey, initSettings, initCallback, mediationCallback)
    }

    @JvmStatic
    public fun openDebuggingSuite(context: Context) {
        DebuggingSuiteActivity.launch(context)
    }

    @JvmStatic
    public fun setConsentInformation(consentInformation: ConsentInformation) {
        // The save runs in a new IO-dispatcher scope and this call returns immediately. A
        // consentInformation read right after may not yet show the new value, and nothing here
        // waits for or cancels the save.
        CoroutineScope(Dispatchers.IO).launch {
            DIComponent.consentRepository.save(consentInformation)
        }
    }

    @JvmStatic
    public fun setUserProperties(userProperties: UserProperties) {
        // Unlike consent, user properties are handed over synchronously on the calling thread.
        DIComponent.userPropertiesServiceExternal.update(userProperties)
    }
}
