/*
 * Drives DeviceProperties through its providers under Robolectric and checks the values each one
 * puts in the info map. setUp fakes the system memory figures, starts the process lifecycle owner
 * and initializes DeviceProperties before any map is requested. The tests then compare a full
 * HIGH-level request with an activity running, a request with no level and no activity, and the
 * network provider as shadow connectivity callbacks fire. Values are read with retrieve, which
 * falls back to the given default when a key is absent.
 */
package com.drabenex.android.xmediator.device_properties

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.drabenex.android.xmediator.device_properties.device.custom.CustomProvider
import com.drabenex.android.xmediator.device_properties.device.hardware.HardwareProvider
import com.drabenex.android.xmediator.device_properties.device.lifecycle.LifecycleProvider
import com.drabenex.android.xmediator.device_properties.device.memory.MemoryProvider
import com.drabenex.android.xmediator.device_properties.device.network.NetworkProvider
import com.drabenex.android.xmediator.device_properties.device.software.SoftwareProvider
import com.drabenex.android.xmediator.device_properties.domain.InfoLevel
import com.drabenex.android.xmediator.device_properties.domain.Key
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class DevicePropertiesTest {

    private val application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // shl 20 multiplies by 2^20, so the figures are 4096, 1024 and 256 MiB, and the provider
        // reports them back in MiB at 98–100.
        val memory = ActivityManager.MemoryInfo().apply {
            totalMem = 4096L shl 20
            availMem = 1024L shl 20
            threshold = 256L shl 20
        }
        shadowOf(application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(memory)
        // Sets up the androidx ProcessLifecycleOwner before DeviceProperties.initialize, so the
        // lifecycle values read below have an owner to come from.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        DeviceProperties.initialize(application)
    }

    @Test
    fun everyProviderReportsTheRunningAppAtTheLevelAskedFor() {
        // Creating and resuming an activity is what makes this test see "foreground" and
        // "resumed"; the next test starts none and sees "background".
        Robolectric.buildActivity(Activity::class.java).setup()

        val info = DeviceProperties.getInfoMap(
            listOf(
                MemoryProvider::class, LifecycleProvider::class, CustomProvider::class,
                HardwareProvider::class, SoftwareProvider::class, NetworkProvider::class
            ),
            InfoLevel.HIGH
        )

        assertEquals(4096, info.retrieve(Key.MEMORY_TOTAL, 0))
        // Free percentage is available over total: 1024 / 4096 = 25.
        assertEquals(25, info.retrieve(Key.MEMORY_FREE_PERCENTAGE, 0))
        assertEquals(256, info.retrieve(Key.MEMORY_THRESHOLD, 0))
        // The Java heap usage varies from run to run, so only the key's presence is checked.
        assertEquals(true, info.containsKey(Key.MEMORY_HEAP_JAVA_USAGE.key()))
        assertEquals("foreground", info.retrieve(Key.LIFECYCLE_APP_VISIBILITY, ""))
        assertEquals("resumed", info.retrieve(Key.LIFECYCLE_STATUS, ""))
        assertEquals(Build.MODEL, info.retrieve(Key.HARDWARE_MODEL, ""))
        assertEquals(Build.HARDWARE, info.retrieve(Key.HARDWARE_HWD, ""))
        assertEquals("portrait", info.retrieve(Key.HARDWARE_ORIENTATION, ""))
        // The OS version comes back as the string form of the SDK level the test runs at, here 35.
        assertEquals("35", info.retrieve(Key.SOFTWARE_OS_VERSION, ""))
        assertEquals(Build.VERSION.CODENAME, info.retrieve(Key.SOFTWARE_OS_VERSION_CODENAME, ""))
        // No active network has been set in this test, so the connection type falls back to
        // "unavailable".
        assertEquals("unavailable", info.retrieve(Key.CONNECTION_TYPE, ""))
    }

    @Test
    fun theAppStatusReadsTheAppMemoryAndVisibilityAsTheWaterfallRequestTakesThem() {
        // The call AppStatusProviderDefault makes, with no level and no activity started.
        val info = DeviceProperties.getInfoMap(
            listOf(MemoryProvider::class, LifecycleProvider::class, CustomProvider::class)
        )

        val runtime = Runtime.getRuntime()
        // A null default makes retrieve return null for a missing key, which lets the TOTAL_ANR
        // check at 126 tell absence apart from zero.
        val usage: Int? = info.retrieve(Key.MEMORY_APP_USAGE, null)
        val free: Int? = info.retrieve(Key.MEMORY_APP_FREE_PERCENTAGE, null)
        val max: Int? = info.retrieve(Key.MEMORY_APP_MAX, null)
        val anrTotal: Int? = info.retrieve(Key.TOTAL_ANR, null)
        // App memory is in MiB as well: shr 20 turns Runtime.maxMemory() bytes into MiB, so the
        // provider's max must match exactly.
        assertEquals((runtime.maxMemory() shr 20).toInt(), max)
        // Usage depends on the test JVM, so it is only bounded by 1 and the max, and the free
        // share by 0 and 100.
        assertEquals(true, usage!! in 1..max!! && free!! in 0..100)
        assertNull(anrTotal)
        assertEquals("background", info.retrieve(Key.LIFECYCLE_APP_VISIBILITY, ""))
    }

    @Test
    fun theNetworkProviderClassifiesEachConnectionTheSystemReports() {
        val providers = listOf(NetworkProvider::class)
        val connectivity = shadowOf(application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // This first call comes before any callback is fired, letting the provider register the
        // network callbacks that connect() drives below.
        DeviceProperties.getInfoMap(providers)
        // The same network object, id 1, is passed to every capability change and to the final
        // onLost.
        val network = ShadowNetwork.newInstance(1)

        // Sets the active NetworkInfo to the given type and subtype, notifies every registered
        // callback of capabilities with 20000 kbps downstream, then reads a fresh map.
        fun connect(type: Int, subtype: Int): Map<String, Any> {
            connectivity.setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED)
            )
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).setLinkDownstreamBandwidthKbps(20000)
            connectivity.networkCallbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
            return DeviceProperties.getInfoMap(providers)
        }

        val wifi = connect(ConnectivityManager.TYPE_WIFI, 0)
        assertEquals("wifi", wifi.retrieve(Key.CONNECTION_TYPE, ""))
        assertEquals(20000, wifi.retrieve(Key.DOWNSTREAM, 0))
        // The mobile subtype picks the generation: EDGE gives 2g, HSPAP 3g, LTE 4g and NR 5g.
        assertEquals("mobile_2g", connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE).retrieve(Key.CONNECTION_TYPE, ""))
        assertEquals("mobile_3g", connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP).retrieve(Key.CONNECTION_TYPE, ""))
        assertEquals("mobile_4g", connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE).retrieve(Key.CONNECTION_TYPE, ""))
        assertEquals("mobile_5g", connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR).retrieve(Key.CONNECTION_TYPE, ""))
        // Ethernet is neither wifi nor mobile, yet it is reported as "mobile_unknown".
        assertEquals("mobile_unknown", connect(ConnectivityManager.TYPE_ETHERNET, 0).retrieve(Key.CONNECTION_TYPE, ""))

        connectivity.networkCallbacks.forEach { it.onLost(network) }
        // After onLost the map holds only the connection type, now "unavailable", and the
        // downstream key is gone.
        assertEquals(mapOf(Key.CONNECTION_TYPE.key() to "unavailable"), DeviceProperties.getInfoMap(providers))
    }
}
