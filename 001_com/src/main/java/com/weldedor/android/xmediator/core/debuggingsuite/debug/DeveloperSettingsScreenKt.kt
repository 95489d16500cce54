/*
 * Provides the row builder used by the developer settings screen and the Google AdInspector
 * launcher. Opening first calls a static openAdInspector on a mediation adapter class through
 * reflection. If that throws, it calls MobileAds.openAdInspector reflectively, passing a dynamic
 * proxy as the close listener. Both paths end in the same close callback, which only writes a
 * debug log.
 */
@file:JvmName("DeveloperSettingsScreenKt")

package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

import java.lang.reflect.Proxy

internal fun LinearLayout.addActionButton(
    title: String,
    description: String,
    action: () -> Unit
) {
    // simple_list_item_2 supplies two stacked text views: text1 holds the title and text2 holds
    // the description.
    val actionButton = View.inflate(context, android.R.layout.simple_list_item_2, null).also {
        it.findViewById<TextView>(android.R.id.text1).text = title
        it.findViewById<TextView>(android.R.id.text2).text = description
        val value = TypedValue()
        // Resolving the theme attribute with resolveRefs set to true yields the drawable resource
        // id for the standard pressed and ripple feedback.
        it.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        it.setBackgroundResource(value.resourceId)
        it.setOnClickListener { action() }
    }

    // Each row is appended at the end, so rows appear in the order the caller adds them.
    addView(actionButton)
}

private fun closeRunnable(): Runnable =
    Runnable {
        XMediatorLogger.debug(Category.debuggingSuite) { "Google AdInspector closed" }
    }

private fun fallbackOpenGoogleAdInspector(context: Context) {
    try {
        XMediatorLogger.debug(Category.debuggingSuite) { "Trying to open Google's AdInspector using fallback" }

        val mobileAdsClass = Class.forName("com.google.android.gms.ads.MobileAds")

        val listenerClass =
            Class.forName("com.google.android.gms.ads.OnAdInspectorClosedListener")
        val method = mobileAdsClass.getMethod(
            "openAdInspector",
            Context::class.java,
            listenerClass
        )

        // The proxy implements the listener interface at runtime; every call on it returns null,
        // and only onAdInspectorClosed triggers the close log.
        val proxy = Proxy.newProxyInstance(
            listenerClass.classLoader,
            arrayOf(listenerClass)
        ) { _, proxyMethod, _ ->
            if (proxyMethod.name == "onAdInspectorClosed") {
                closeRunnable().run()
            }
            null
        }

        // Passing null as the receiver invokes openAdInspector as a static method.
        method.invoke(null, context, proxy)
    } catch (e: Exception) {
        // Any exception in the fallback, including a missing Google Mobile Ads class, is only
        // logged as a warning.
        XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google's AdInspector using fallback: ${e.message}" }
    }
}

// Opens Google's AdInspector through the Google Ads adapter, falling back to MobileAds accessed reflectively.
internal fun openGoogleAdInspector(context: Context) {
    try {
        openGoogleAdInspectorViaAdapter(context)
    } catch (e: Exception) {
        // If the adapter is not present or the method cannot be found, fall back to MobileAds
        XMediatorLogger.warning(Category.debuggingSuite) { "Couldn't open Google's AdInspector through adapter: ${e.message}" }
        fallbackOpenGoogleAdInspector(context)
    }
}

private fun openGoogleAdInspectorViaAdapter(context: Context) {
    // Class.forName throws if the adapter class is absent, and getMethod throws if the signature
    // differs; both exceptions propagate to openGoogleAdInspector, which then takes the fallback.
    val clazz = Class.forName("com.drabenex.xmediator.mediation.google_ads.utils.AdInspectorUtilsKt")

    // Bridge signature (JVM): openAdInspector(Context, Runnable)
    val method = clazz.getMethod("openAdInspector", Context::class.java, Runnable::class.java)

    // The call is static because the target is a top-level function, and the shared close callback
    // is passed as the Runnable.
    method.invoke(null, context, closeRunnable())
}
