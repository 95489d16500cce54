package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * The debugging suite's hub screen, opened by XMediatorSdk.openDebuggingSuite.
 */
class DebuggingSuiteActivity : Activity() {
    companion object {
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
