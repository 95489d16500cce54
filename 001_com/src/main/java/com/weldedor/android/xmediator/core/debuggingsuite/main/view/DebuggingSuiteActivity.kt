/*
 * Shows the debugging suite's menu: a red status bar, the layout's own toolbar whose navigation
 * action closes the screen, and a list of rows that each launch one screen of the suite. The rows
 * are added in a fixed order to the options LinearLayout. The developer settings row exists only
 * if its toggle is on when the screen is created, so a later change to the toggle shows only after
 * the screen is reopened. launch opens the screen from any Context.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.debug.addActionButton
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity

/**
 * The debugging suite's hub screen, opened by XMediatorSdk.openDebuggingSuite: one row for each of
 * the suite's screens, and one for the developer settings while their toggle is on.
 */
class DebuggingSuiteActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_debugging_suite)
        // The platform action bar is hidden because the layout provides its own toolbar.
        actionBar?.hide()

        findViewById<X3MToolbar>(R.id.toolbar).setNavigationAction { finish() }
        findViewById<LinearLayout>(R.id.debugging_suite_options).run {
            addRow(R.string.com_weldedor_string_integration_report, R.string.com_weldedor_string_integration_report_description) {
                IntegrationReportActivity.launch(this@DebuggingSuiteActivity)
            }
            addRow(R.string.com_weldedor_string_cmp_vendors, R.string.com_weldedor_string_cmp_vendors_description) {
                CMPVendorsActivity.launch(this@DebuggingSuiteActivity)
            }
            addRow(R.string.com_weldedor_string_in_app_network_testing, R.string.com_weldedor_string_in_app_network_testing_description) {
                InAppNetworkTestingActivity.launch(this@DebuggingSuiteActivity)
            }
            if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
                addRow(R.string.com_weldedor_string_developer_settings, R.string.com_weldedor_string_developer_settings_description) {
                    DeveloperSettingsScreen.showIn(this@DebuggingSuiteActivity)
                }
            }
        }
    }

    /**
     * Resolves both string resources here so the rows above can pass resource ids, while
     * addActionButton receives the finished texts and the click action.
     */
    private fun LinearLayout.addRow(title: Int, description: Int, action: () -> Unit) =
        addActionButton(getString(title), getString(description), action)

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, DebuggingSuiteActivity::class.java)
            // Starting an activity from a non-activity Context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws. When launched from
            // an activity, the screen joins that activity's task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
