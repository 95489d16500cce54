/*
 * Adds a LocalLoggingAppender to XMediatorLogger when local logs are enabled. At init the stored
 * test-device settings decide this. After that, each init response is saved as new settings and
 * decides it again.
 */
package com.drabenex.xmediator.core.domain.logger

import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettings
import com.drabenex.xmediator.core.domain.tracking.TestDeviceSettingsRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.logging.appenders.LocalLoggingAppender

internal class DefaultLocalLogsService(private val testDeviceSettingsRepository: TestDeviceSettingsRepository) : LocalLogsService {

    override suspend fun init() {
        if (testDeviceSettingsRepository.areLocalLogsEnabled()) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }
    }

    override suspend fun update(response: InitResponse) {
        // The test-device flag is true if either the response says so or
        // XMediatorToggles.forceTestDevice is set.
        val settings = TestDeviceSettings(
            response.isTestDevice || XMediatorToggles.forceTestDevice,
            response.enableLocalLogs
        )
        testDeviceSettingsRepository.save(settings)

        // Uses the flag from the fresh response, so an appender can be added here even when init
        // added none.
        if (settings.enableLocalLogs) {
            XMediatorLogger.addLoggingAppender(LocalLoggingAppender())
        }
    }
}
