/*
 * Launches a short-lived activity and suspends the caller until that activity starts, so code
 * holding only a Context can obtain an Activity. createAndWait stores its continuation in the
 * companion and starts MediationActivity; onCreate records the instance, and onStart resumes the
 * stored continuation, clears it and finishes. All callers share this companion state, so only one
 * wait can be pending at once.
 */
package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class MediationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentActivity = this
    }

    override fun onStart() {
        super.onStart()
        // Hand the started activity to the caller suspended in createAndWait
        pendingContinuation?.resume(this)
        // Clearing keeps a later onStart from resuming the same continuation a second time.
        pendingContinuation = null
        finish()
    }

    companion object {
        private var currentActivity: MediationActivity? = null
        private var pendingContinuation: CancellableContinuation<Context>? = null

        val instance: Activity? get() = currentActivity

        suspend fun createAndWait(context: Context) {
            // The resumed Context is discarded here, so callers read the activity through instance
            // instead.
            suspendCancellableCoroutine<Context> { cb ->
                pendingContinuation = cb
                launchActivity(context)
            }
        }

        private fun launchActivity(context: Context) {
            XMediatorLogger.debug(Category.mediationActivity) { "Creating XAdsMediationActivity..." }
            // Started from the application context too, which needs a task of its own.
            context.startActivity(Intent(context, MediationActivity::class.java).apply {
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
