/*
 * Tests that start the SDK from a host activity against a local mediation backend, whose
 * configuration each test edits before initializing. Each test then reaches a screen through the
 * hub: open starts the suite, builds the hub from the intent the host started, clicks a row and
 * builds the screen from the intent the hub started. Screens fill in asynchronously, so assertions
 * wait with until. The SDK singleton, DIComponent, HostSupplier.host and the default shared
 * preferences are shared state that the tests set up explicitly.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.drabenex.xmediator.consent.tcString
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.Events
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.HostSupplier
import com.weldedor.android.xmediator.core.api.ConsentUtils
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view.CMPVendorsActivity
import com.weldedor.android.xmediator.core.debuggingsuite.report.view.IntegrationReportActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.MediationBackendServer

/** The suite's integration report, CMP vendors and in-app network testing, each opened from the hub. */
@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteScreensTest {
    private val host = SdkHost.activity().get()
    private val app = RuntimeEnvironment.getApplication()

    /** Initializes against the backend's start configuration with these partners added. */
    private fun initWith(vararg partners: String) {
        // The default configuration is read fresh on each call, so partners added in one call do
        // not build up across calls.
        val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
        partners.forEach { config.getJSONObject("init").getJSONArray("partners").put(JSONObject(it)) }
        SdkHost.backend(config.toString())
        // Initialization must succeed, so the screens opened afterwards see a started SDK.
        assertTrue(SdkHost.initialize(host).first is InitResult.Success)
    }

    /**
     * The name serves as id, name and classname suffix, so an adapter that is not present shows as
     * "Adapter not found". The params text is spliced in raw and must be valid JSON.
     */
    private fun partner(name: String, params: String = "{}") =
        """{"id": "$name", "name": "$name", "classname": "com.example.$name", "params": $params, "early_init": false, "mode": "mediation"}"""

    /**
     * The row picks the hub option: 0 is the integration report, 1 the CMP vendors and 2 the
     * in-app network testing. Each call opens a fresh hub.
     */
    private fun <T : Activity> open(row: Int, screen: Class<T>): T {
        XMediatorSdk.openDebuggingSuite(host)
        // nextStartedActivity consumes the intent, so each open gets its own hub.
        val hub = Robolectric.buildActivity(DebuggingSuiteActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        hub.findViewById<ViewGroup>(R.id.debugging_suite_options).getChildAt(row).performClick()
        return Robolectric.buildActivity(screen, shadowOf(hub).nextStartedActivity).setup().get()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ViewGroup.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

    /**
     * The error view becomes visible asynchronously, so its text is read only after polling.
     */
    private fun errorMessage(report: Activity): String {
        until { report.findViewById<View>(R.id.sdk_integrations_error_message).visibility == View.VISIBLE }
        return report.window.decorView.text(R.id.sdk_integrations_error_message)
    }

    @Test
    fun theIntegrationReportShowsTheAppItsAdaptersAndSharesThem() {
        DIComponent.attach(app, "app-key")
        // Attaching a key without initializing gives the not-initialized message.
        assertEquals("The SDK is not initialized", errorMessage(open(0, IntegrationReportActivity::class.java)))
        // Pointing the backend at an unreachable local address makes the next initialization fail,
        // as asserted.
        HostSupplier.host = "http://127.0.0.1:1/"
        assertTrue(SdkHost.initialize(host, "failing-key").first is InitResult.Failure)
        assertEquals("The SDK failed to initialize", errorMessage(open(0, IntegrationReportActivity::class.java)))

        // Consent is applied asynchronously, so it is polled before initializing; the report later
        // shows it as "true".
        XMediatorSdk.setConsentInformation(ConsentInformation(hasUserConsent = true))
        until { XMediatorSdk.consentInformation.hasUserConsent == true }
        initWith(partner("Missing"))
        val report = open(0, IntegrationReportActivity::class.java)
        val missing = report.findViewById<ViewGroup>(R.id.adapter_missing_integrations)
        // Three rows are expected: the added partner plus the two that come through Helium.
        until { missing.childCount == 3 }

        val page = report.window.decorView
        // The do-not-sell field was never set, so it shows N/D.
        assertEquals(
            listOf("app-key", "1.0", "1.3.2", "com.cyvivio.headsoccerlaliga", "true", "N/D"),
            listOf(R.id.app_key, R.id.sdk_version, R.id.app_version, R.id.bundle_id, R.id.x3m_has_user_consent_id, R.id.x3m_do_not_sell_id)
                .map { page.text(it) },
        )
        assertTrue(page.text(R.id.ifa_id).isNotBlank() && page.text(R.id.xifa_id).isNotBlank())
        // For each of the first two integration rows, the name, SDK version and adapter version
        // are joined with spaces.
        assertEquals(
            listOf("Vungle 6 6.12.1.0", "Mintegral 16 16.5.91.0"),
            report.findViewById<ViewGroup>(R.id.sdk_integrations).rows().take(2)
                .map { listOf(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version).joinToString(" ") { id -> it.text(id) } },
        )
        assertEquals( // the partners' own, then those that come with Helium
            listOf("Missing", "ChartboostViaHelium", "GoogleBiddingViaHelium").map { "$it: Adapter not found." },
            missing.rows().map { "${it.text(R.id.tv_network_name)}: ${it.text(R.id.tv_adapter_error)}" },
        )

        // The first button shares the report through a chooser that is started asynchronously.
        report.findViewById<ViewGroup>(R.id.buttonsContainer).getChildAt(0).performClick()
        until { shadowOf(report).peekNextStartedActivity() != null }
        val chooser = shadowOf(report).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is JSON holding the app key, six integrations and the missing ones.
        val shared = JSONObject(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals("app-key", shared.getString("appKey"))
        assertEquals(6, shared.getJSONArray("integrations").length())
        assertEquals("Missing", shared.getJSONArray("missingIntegrations").getJSONObject(0).getString("name"))
    }

    @Test
    fun cmpVendorsAreGroupedByTheConsentTheCmpStored() {
        // The TCF values go into the default preferences, with the TC string built for vendor 667.
        // The expected groups show vendor 35 as AC-granted and vendor 36 as not granted.
        app.getSharedPreferences("${app.packageName}_preferences", 0).edit().putString("IABTCF_TCString", tcString(667))
            .putString("IABTCF_AddtlConsent", "2~1.35").putInt("IABTCF_gdprApplies", 1).commit()
        initWith(partner("AcGranted", """{"ac_vendor_id": 35}"""), partner("AcDenied", """{"ac_vendor_id": 36}"""), partner("Unlisted"))
        // The test waits until the SDK has read the stored TCF consent for vendor 667.
        until { ConsentUtils.hasTcConsent(667) == true }

        val list = open(1, CMPVendorsActivity::class.java).findViewById<ViewGroup>(R.id.networks_consent_list)
        until { list.childCount > 0 }
        // Group headers are plain TextViews. Network rows add their name and vendor id only where
        // those are shown, so unsupported networks list only their names.
        val shown = list.rows().flatMap { row ->
            if (row is TextView) listOf(row.text.toString())
            else listOf(R.id.name, R.id.vendorId).map { row.findViewById<TextView>(it) }.filter { it.isShown }.map { it.text.toString() }
        }
        assertEquals(
            listOf(
                "Unsupported", "Helium", "Chartboost", "Stack", "Pangle", "Unlisted",
                "TCF not granted", "Mintegral", "Vendor id: 867", "AC not granted", "AcDenied", "Vendor id: 36",
                "TCF granted", "Vungle", "Vendor id: 667", "AC granted", "AcGranted", "Vendor id: 35",
            ),
            shown,
        )
        // The name colour tells the groups apart: Mintegral, not granted, against Vungle, granted.
        val colour = { name: String -> list.rows().first { it !is TextView && it.text(R.id.name) == name }.findViewById<TextView>(R.id.name).currentTextColor }
        assertEquals(listOf(Color.parseColor("#D32F2F"), Color.parseColor("#212121")), listOf(colour("Mintegral"), colour("Vungle")))
    }

    @Test
    fun cmpVendorsOpenedFirstAfterAStartWithNoEarlyPartnerShowTheStoredConsent() {
        // Only the TC string is stored here; gdprApplies is not set.
        app.getSharedPreferences("${app.packageName}_preferences", 0).edit().putString("IABTCF_TCString", tcString(667)).commit()
        val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
        val partners = config.getJSONObject("init").getJSONArray("partners")
        (0 until partners.length()).forEach { partners.getJSONObject(it).put("early_init", false) }
        SdkHost.backend(config.toString())
        assertTrue(SdkHost.initialize(host).first is InitResult.Success)

        val list = open(1, CMPVendorsActivity::class.java).findViewById<ViewGroup>(R.id.networks_consent_list)
        until { list.childCount > 0 }
        val shown = list.rows().map { if (it is TextView) it.text.toString() else it.text(R.id.name) }
        // dropWhile skips the groups before "TCF granted", which holds only Vungle.
        assertEquals(listOf("TCF granted", "Vungle"), shown.dropWhile { it != "TCF granted" })
    }

    @Test
    fun aNetworkPickedForInAppTestingIsTheOnlyOneTheNextWaterfallLoads() {
        DIComponent.attach(app, "app-key")
        val early = open(2, InAppNetworkTestingActivity::class.java)
        // Before initialization, the testing screen finishes on its own.
        until { early.isFinishing }

        initWith()
        val list = open(2, InAppNetworkTestingActivity::class.java).findViewById<ListView>(R.id.networksList)
        // Six networks are expected, and more than two laid-out rows, so rows 0 and 1 exist.
        until { list.adapter.count == 6 && list.childCount > 2 }
        // The helper clicks a row and confirms the dialog; the dialog's message shows whether a
        // test starts or stops.
        fun confirm(row: Int): String {
            list.getChildAt(row).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            return shadowOf(dialog).message.toString()
        }
        // The selected network is read through the use case; runBlocking waits for its suspending
        // execute.
        val selected = { runBlocking { DIComponent.getSelectedNetwork.execute() } }
        // The index of the row whose active label is shown, or -1 when none is.
        val active = { list.rows().indexOfFirst { it.findViewById<View>(R.id.labelActive).isShown } }

        assertEquals("Only this network's ads will load while it is tested.", confirm(1))
        until { selected() == "Mintegral" && active() == 1 }
        // Selecting Mintegral leaves the list order unchanged.
        assertEquals(listOf("Vungle", "Mintegral"), list.rows().take(2).map { it.text(R.id.name) })

        val events = Events()
        val interstitial = Interstitial.create(host, "interstitial").apply { listener = events; load() }
        until { events.loaded != null }
        interstitial.destroy()
        // The selection limits the waterfall to Mintegral's instance alone.
        assertEquals(listOf("Mintegral"), events.loaded!!.instances.map { it.information.name })

        // Confirming the same row again offers to stop and clears the selection.
        assertEquals("Stop testing this network?", confirm(1))
        until { selected() == null && active() == -1 }
    }
}
