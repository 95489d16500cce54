/*
 * Stores test device settings and reads them back; save also accepts null.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface TestDeviceSettingsRepository {

    suspend fun isTestDevice(): Boolean

    suspend fun areLocalLogsEnabled(): Boolean

    suspend fun save(settings: TestDeviceSettings?)
}
