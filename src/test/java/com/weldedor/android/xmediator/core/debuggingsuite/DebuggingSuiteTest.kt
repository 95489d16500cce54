/*
 * Tests for the hub of the debugging suite, its developer settings screen, the launch button shown
 * on test devices and RemoteImageView. Each test opens the hub from the host activity through
 * openHub, which checks the started intent before building the activity. Feature toggles decide
 * whether the developer settings row appears and are reset after every test. The Log appender
 * registers once and gathers the suite's log lines, and the list is cleared for each test
 * instance.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.SdkHost
import com.drabenex.xmediator.core.api.SdkHost.until
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import com.sun.net.httpserver.HttpServer
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsScreen
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.MediationBackendServer

/** The debugging suite's hub, developer settings, launch button and remote images, as the SDK joins them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DebuggingSuiteTest {
    private val host = SdkHost.activity().get()
    /**
     * JUnit builds a new instance per test, so the lines are cleared before each test.
     */
    private val log = Log.apply { lines.clear() }

    @After
    fun clearToggles() = XMediatorToggles.setToggles(emptySet())

    private fun openHub(): DebuggingSuiteActivity {
        XMediatorSdk.openDebuggingSuite(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(DebuggingSuiteActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DebuggingSuiteActivity::class.java, intent).setup().get()
    }

    private fun ViewGroup.rows(): List<View> = (0 until childCount).map { getChildAt(it) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theHubListsTheSuiteAndOpensEachScreen() {
        // This toggle adds the developer settings row as the fourth option.
        XMediatorToggles.setToggles(setOf("debugging_suite_developer_settings"))
        val hub = openHub()
        val rows = hub.findViewById<LinearLayout>(R.id.debugging_suite_options).rows()

        assertEquals("Debugging Suite", hub.findViewById<View>(R.id.toolbar).text(R.id.title))
        assertEquals(listOf("Integration report", "CMP vendors", "In-app network testing", "Developer settings"),
            rows.map { it.text(android.R.id.text1) })
        // Each of the first three rows starts an activity, and nextStartedActivity consumes each
        // intent in turn.
        val screens = rows.take(3).map { it.performClick(); shadowOf(hub).nextStartedActivity.component!!.className.substringAfterLast('.') }
        assertEquals(listOf("IntegrationReportActivity", "CMPVendorsActivity", "InAppNetworkTestingActivity"), screens)
        rows[3].performClick()
        // Developer settings start no activity; the screen is added as the last child of the
        // content frame.
        assertTrue(hub.findViewById<ViewGroup>(android.R.id.content).rows().last() is DeveloperSettingsScreen)
        hub.findViewById<View>(R.id.navigationButton).performClick()
        // The toolbar's navigation button finishes the hub.
        assertTrue(hub.isFinishing)

        XMediatorToggles.setToggles(emptySet())
        // Without the toggle, only three rows are shown.
        assertEquals(3, openHub().findViewById<ViewGroup>(R.id.debugging_suite_options).childCount)
        XMediatorSdk.openDebuggingSuite(RuntimeEnvironment.getApplication())
        val fromApp = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Opening the suite from the application context adds FLAG_ACTIVITY_NEW_TASK.
        assertTrue(fromApp.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun developerSettingsRunTheirActionsAndGoBack() {
        XMediatorToggles.setToggles(setOf("debugging_suite_developer_settings"))
        val hub = openHub()
        hub.findViewById<ViewGroup>(R.id.debugging_suite_options).rows().last().performClick()
        val screen = hub.findViewById<ViewGroup>(android.R.id.content).rows().last() as ViewGroup
        // The rows sit inside the first child of the screen's second child.
        val rows = ((screen.getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup).rows()
        assertEquals(listOf("Open Google's AdInspector", "Dump JNI"), rows.map { it.text(android.R.id.text1) })

        rows[0].performClick()
        // Idling lets the inspector dialog appear.
        ShadowLooper.idleMainLooper()
        val inspector = ShadowDialog.getLatestDialog()
        assertTrue(inspector.isShowing)
        inspector.dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(log.lines.contains("Google AdInspector closed"))
        rows[1].performClick()
        // The dump logs nothing, so the list still holds only the inspector line.
        assertEquals(listOf("Google AdInspector closed"), log.lines) // the dump ran: no failure logged

        screen.findViewById<View>(R.id.navigationButton).performClick()
        // The navigation button removes the screen from its parent.
        assertNull(screen.parent)
    }

    @Test
    fun aTestDeviceGetsTheLaunchButtonForFiveSeconds() {
        val config = JSONObject(MediationBackendServer.DEFAULT_CONFIG.readText())
        // Marking the device as a test device makes initialization add the launch button.
        config.getJSONObject("init").put("is_test_device", true)
        SdkHost.backend(config.toString())
        SdkHost.initialize(host)
        assertEquals("Debug", launchButton()!!.text)
        // Six seconds later, the button is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(launchButton())

        // A second initialization adds the button again; clicking it opens the hub and removes the
        // button.
        SdkHost.initialize(host)
        launchButton()!!.performClick()
        assertEquals(DebuggingSuiteActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertNull(launchButton())
    }

    /**
     * The button is the first TextView among the decor view's direct children, or null when there
     * is none.
     */
    private fun launchButton(): TextView? =
        (host.window.decorView as ViewGroup).rows().filterIsInstance<TextView>().firstOrNull()

    @Test
    fun remoteImagesShowTheDownloadOrThePlaceholder() {
        // The PNG is read from the source tree relative to the working directory.
        val logo = File("001_com/src/main/res/drawable/com_weldedor_drawable_baseline_share.png").readBytes()
        // Port 0 binds a free loopback port.
        val logos = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/logos/") { exchange ->
                val found = exchange.requestURI.path == "/logos/vungle.png"
                exchange.sendResponseHeaders(if (found) 200 else 404, if (found) logo.size.toLong() else -1)
                exchange.responseBody.use { if (found) it.write(logo) }
            }
            start()
        }
        val backendHost = HostSupplier.host
        // The SDK host is redirected so logo requests reach this server, and it is restored in
        // finally.
        HostSupplier.host = "http://127.0.0.1:${logos.address.port}/"
        try {
            val image = RemoteImageView(host).also { host.setContentView(it) }
            image.setNetworkImageUrlByName("Vungle")
            until { image.drawable != null }
            // The pixel check tells the downloaded logo apart from the placeholder, whose pixel
            // differs.
            assertEquals(0xFF81D4FA.toInt(), (image.drawable as BitmapDrawable).bitmap.getPixel(12, 12))

            // No logo exists for "Unknown", so the 404 leads to the placeholder.
            image.setNetworkImageUrlByName("Unknown")
            until { image.drawable != null }
            assertEquals(0xFF9E9E9E.toInt(), (image.drawable as BitmapDrawable).bitmap.getPixel(12, 12))
        } finally {
            HostSupplier.host = backendHost
            logos.stop(0)
        }
    }

    /** The SDK's log lines of the debugging suite. */
    private object Log : LoggingAppender {
        val lines = mutableListOf<String>()

        init { XMediatorLogger.addLoggingAppender(this) }

        /**
         * Only messages in the DEBUGGING-SUITE category are gathered.
         */
        override fun isLoggable(level: Level, category: Category) = category.marker == "DEBUGGING-SUITE"
        override fun log(level: Level, category: Category, message: String) { lines += message }
    }
}
