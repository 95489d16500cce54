/*
 * Shows a debugging report of the app's mediation setup: app identifiers, consent values, and
 * which network adapters loaded or failed. On creation, the activity gets a presenter and starts
 * coroutines on a main-thread scope. Each coroutine collects one presenter flow and writes its
 * values into views from the layout. The share flow turns each emission into a system share sheet.
 * On destroy, the scope is cancelled before the presenter is cleared, so collectors stop before
 * the presenter tears down.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.report.presentation.IntegrationReportContract
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import com.weldedor.android.xmediator.core.debuggingsuite.utils.addShareButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class IntegrationReportActivity : Activity() {

    /**
     * Created in onCreate and cancelled in onDestroy; every collector below runs on it, so UI
     * updates happen on the main dispatcher.
     */
    private lateinit var mainScope: CoroutineScope
    private lateinit var presenter: IntegrationReportContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The scope must exist before addAppInfo and addIntegrationsSection run, because both
        // launch on it right away.
        mainScope = CoroutineScope(CoroutineDispatchers().main)
        this.window.statusBarColor = ContextCompat.getColor(this, R.color.com_weldedor_color_x3m_red)
        setContentView(R.layout.com_weldedor_layout_activity_integration_report)
        // The layout supplies its own X3MToolbar, so the platform action bar is hidden.
        actionBar?.hide()

        // Assigned before the add methods, which call the presenter as soon as they start.
        presenter = DIComponent.createDebuggerSuitePresenter()

        addAppInfo()
        addIntegrationsSection()
    }

    private fun addAppInfo() {
        val toolbar = findViewById<X3MToolbar>(R.id.toolbar)

        // The toolbar's back action just closes this activity.
        toolbar.setNavigationAction {
            finish()
        }

        toolbar.buttons {
            addShareButton {
                presenter.onShareClicked()
            }
        }
        // Each emitted app info state overwrites the text fields, so the latest emission wins.
        mainScope.launch {
            presenter.getAppInfoUI().collect { state ->
                XMediatorLogger.debug(Category.debuggingSuite) { with(state) { "App info -> appKey: $appKey, SDK Version: $sdkVersion, App Version: $appVersion, Bundle ID: $bundleId" } }
                findViewById<TextView>(R.id.app_key).text = state.appKey
                findViewById<TextView>(R.id.sdk_version).text = state.sdkVersion
                findViewById<TextView>(R.id.app_version).text = state.appVersion
                findViewById<TextView>(R.id.bundle_id).text = state.bundleId
                findViewById<TextView>(R.id.ifa_id).text = state.ifa
                findViewById<TextView>(R.id.xifa_id).text = state.xIfa
                // The consent block is managed here only when the consent resolver toggle is off;
                // otherwise its visibility is left as the layout defines it.
                if (!XMediatorToggles.isConsentResolverEnabled) {
                    findViewById<View>(R.id.x3m_consent_information).visibility = View.VISIBLE
                    state.consentInformation.apply {
                        // The block is hidden only when both values are unknown. If one value is
                        // known, the other shows "N/D" instead of being hidden.
                        if (hasUserConsent == null && doNotSell == null) {
                            findViewById<View>(R.id.x3m_consent_information).visibility = View.GONE
                        } else {
                            findViewById<View>(R.id.x3m_consent_information).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.x3m_has_user_consent_id).text = hasUserConsent?.toString() ?: "N/D"
                            findViewById<TextView>(R.id.x3m_do_not_sell_id).text = doNotSell?.toString() ?: "N/D"
                        }
                    }
                }
            }
        }
        // Runs alongside the app info collector; each ShareInfo emitted, for example after a share
        // button tap, opens a new chooser.
        mainScope.launch {
            presenter.getShareInfo().collect { shareInfo ->
                share(shareInfo)
            }
        }
    }

    private fun addIntegrationsSection() {
        mainScope.launch {
            // Failure and missing initialization each show a different message in the shared error
            // text view. A Success with no adapters shows the empty message. Any other Success
            // fills both adapter lists.
            presenter.getNetworkInfo().collect { networkInfo ->
                when (networkInfo) {
                    NetworkInfo.Failed -> {
                        setErrorMessage(R.string.com_weldedor_string_sdk_integrations_init_failed)
                    }
                    NetworkInfo.SdkNotInitialized -> {
                        setErrorMessage(R.string.com_weldedor_string_sdk_integrations_missing_init)
                    }
                    is NetworkInfo.Success -> {
                        when {
                            networkInfo.hasNoAdapters() -> {
                                setErrorMessage(R.string.com_weldedor_string_sdk_integrations_empty)
                            }
                            else -> {
                                addSdkIntegrations(networkInfo.successAdapters)
                                addMissingIntegrations(networkInfo.missingAdapters)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows are appended to the sdk_integrations layout. An empty list reuses the error text view
     * for the empty message instead of adding rows.
     */
    private fun addSdkIntegrations(successAdapters: List<NetworkStatus.Successful>) {
        val partnerListLayout: LinearLayout = findViewById(R.id.sdk_integrations)

        if (successAdapters.isEmpty()) {
            findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
                visibility = View.VISIBLE
                text = resources.getText(R.string.com_weldedor_string_sdk_integrations_empty)
            }
        } else {
            findViewById<TextView>(R.id.sdk_integrations_error_message).visibility = View.GONE

            successAdapters.forEach { adapter ->
                XMediatorLogger.debug(Category.debuggingSuite) { "Found ${adapter.name} adapter version ${adapter.adapterVersion}" }
                addPartnerStatusSuccess(adapter, partnerListLayout)
            }
        }
    }

    /**
     * The whole missing-adapters section is shown only when at least one adapter is missing;
     * otherwise it is hidden.
     */
    private fun addMissingIntegrations(missingAdapters: List<NetworkStatus.MissingAdapter>) {
        val missingPartnerLayout: LinearLayout =
            findViewById(R.id.adapter_missing_integrations)
        if (missingAdapters.isEmpty()) {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        } else {
            findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.VISIBLE
            missingAdapters.forEach {
                XMediatorLogger.debug(Category.debuggingSuite) { "Missing adapter for ${it.name}" }
                addPartnerStatusMissing(it, missingPartnerLayout)
            }
        }
    }

    /**
     * Inflates one row for a network whose adapter is missing, showing its name, error text and an
     * image looked up by network name.
     */
    private fun addPartnerStatusMissing(item: NetworkStatus.MissingAdapter, partnerListLayout: LinearLayout) {
        val view: View = LayoutInflater
            .from(this)
            .inflate(R.layout.com_weldedor_layout_list_item_missing_partner, partnerListLayout, false)

        view.findViewById<TextView>(R.id.tv_network_name).text = item.name
        view.findViewById<TextView>(R.id.tv_adapter_error).text = item.error

        view.findViewById<RemoteImageView>(R.id.iv_network_image)
            .setNetworkImageUrlByName(item.name)

        partnerListLayout.addView(view)
    }

    /**
     * Same row-building steps as the missing case, but with the SDK and adapter versions instead
     * of an error.
     */
    private fun addPartnerStatusSuccess(item: NetworkStatus.Successful, partnerListLayout: LinearLayout) {
        val view: View = LayoutInflater
            .from(this)
            .inflate(R.layout.com_weldedor_layout_list_item_success_partner, partnerListLayout, false)

        view.findViewById<TextView>(R.id.tv_network_name).text = item.name
        view.findViewById<TextView>(R.id.tv_sdk_version).text = item.sdkVersion
        view.findViewById<TextView>(R.id.tv_adapter_version).text = item.adapterVersion

        view.findViewById<RemoteImageView>(R.id.iv_network_image)
            .setNetworkImageUrlByName(item.name)

        partnerListLayout.addView(view)
    }

    /**
     * Used for every non-list outcome: it hides the missing-adapters section so only the message
     * text remains visible.
     */
    private fun setErrorMessage(@StringRes resource: Int) {
        findViewById<View>(R.id.x3m_missing_integrations_view).visibility = View.GONE
        findViewById<TextView>(R.id.sdk_integrations_error_message).apply {
            visibility = View.VISIBLE
            text = getString(resource)
        }
    }

    /**
     * Sends the report as plain text whose body is the JSON from ShareInfo. createChooser forces
     * the system picker rather than a remembered default target.
     */
    private fun share(info: ShareInfo) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, info.toJsonString())
            type = "text/plain"
        }

        val shareIntent = Intent.createChooser(sendIntent, "Integration report")
        startActivity(shareIntent)
    }

    /**
     * The scope is cancelled first so no collector writes to views or calls the presenter after
     * onCleared. super.onDestroy runs last.
     */
    override fun onDestroy() {
        mainScope.cancel()
        presenter.onCleared()
        super.onDestroy()
    }

    companion object {
        /**
         * Starts the report from any Context. The intent carries no extras, so all data comes from
         * the presenter created in onCreate.
         */
        fun launch(context: Context) {
            XMediatorLogger.info(Category.debuggingSuite) { "Launching integration report" }
            val intent = Intent(context, IntegrationReportActivity::class.java)
            context.startActivity(intent)
        }
    }
}
