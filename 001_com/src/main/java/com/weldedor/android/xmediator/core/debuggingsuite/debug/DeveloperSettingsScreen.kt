/*
 * Builds a full-screen debug view that sits on top of an activity's content. It has a fixed-height
 * toolbar, whose back arrow detaches the view, and a scrolling list of action rows. The
 * constructor runs its setup steps in a fixed order so the toolbar is added before the scroll
 * area. The rows are built with the addActionButton extension. One row opens the Google
 * AdInspector, and the other runs a reflective reference-table dump whose errors are only logged.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.debug

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite

import java.lang.reflect.Method

internal class DeveloperSettingsScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * Each call creates a new screen and adds it over the activity's current content, filling
         * it in both directions with MATCH_PARENT.
         */
        fun showIn(activity: Activity) {
            val screen = DeveloperSettingsScreen(activity)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            activity.addContentView(screen, params)
        }
    }

    init {
        // The order matters because a vertical LinearLayout stacks children in the order they are
        // added, so the toolbar must be added before the scroll view to appear above it.
        setupScreenView(context)
        setupToolbar(context)
        setupScrollView(context)
    }

    private fun dumpJNITables() {
        // Calls the hidden VMDebug.dumpReferenceTables() through reflection
        try {
            val clazz: Class<*> = Class.forName("dalvik.system.VMDebug")
            val dumpReferenceTables: Method = clazz.getDeclaredMethod("dumpReferenceTables")
            dumpReferenceTables.isAccessible = true
            dumpReferenceTables.invoke(null)
        } catch (t: Throwable) {
            // Any Throwable, such as the class or method not existing on this runtime, is logged
            // as an error instead of crashing the debug screen.
            XMediatorLogger.error(Category.debuggingSuite) { "Couldn't dump JNI tables: ${t.message}" }
        }
    }

    private fun setupScreenView(context: Context) {
        orientation = VERTICAL
        isClickable = true // Prevents content behind screen to be clickable
        setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_background))
    }

    private fun setupScrollView(context: Context) {
        // Setup scroll view container
        val scrollView = ScrollView(context).also {
            orientation = VERTICAL
            val scrollParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // The scroll view is added to this screen, so it lands below the toolbar that
            // setupToolbar already added.
            addView(it, scrollParams)
        }

        // Add all buttons
        val scrollContainer = LinearLayout(context).also {
            it.orientation = VERTICAL

            it.addActionButton(title = "Open Google's AdInspector", description = "Launches Google's AdInspector") {
                openGoogleAdInspector(context)
            }

            it.addActionButton(title = "Dump JNI", description = "Logs the content of the JNI table to the console") {
                dumpJNITables()
            }
        }
        // The container holds the rows in a vertical stack, so they appear in the order they were
        // added and scroll together.
        scrollView.addView(scrollContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun setupToolbar(context: Context) {
        // This converts 48dp to pixels using the system display metrics; at density 2.0 it becomes
        // 96 px, truncated by toInt.
        val toolbarHeightPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            48f,
            Resources.getSystem().displayMetrics
        ).toInt()

        val toolbar = X3MToolbar(context)
        toolbar.setTitle("Developer Settings 🐛")
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.com_weldedor_color_x3m_red))

        // Back to previous screen
        toolbar.showNavigationAsArrow()
        // Closing detaches this view from its parent; if the parent isn't a ViewGroup, the safe
        // cast gives null and nothing is removed.
        toolbar.setNavigationAction {
            (parent as? ViewGroup)?.removeView(this@DeveloperSettingsScreen)
        }

        addView(toolbar, LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeightPx))
    }
}
