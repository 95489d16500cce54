/*
 * Checks that AdapterVersionsProvider gives an empty map, not an error, when the app's manifest
 * has no metadata bundle.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdapterVersionsProviderTest {

    @Test
    fun anAppWithoutMetaDataHasNoAdapterVersions() {
        val app = RuntimeEnvironment.getApplication()
        // Removes the metadata bundle itself, not just its entries.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null

        // The provider is initialised before it is read, and the expected result is an empty map.
        assertEquals(emptyMap<String, String>(), AdapterVersionsProvider(app).apply { init() }.getAdapterVersions())
    }
}
