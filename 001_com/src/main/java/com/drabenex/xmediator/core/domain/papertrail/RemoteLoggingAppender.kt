package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.HostSupplier
import com.drabenex.xmediator.core.utils.OkHttpClientSupplier
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Metadata
import com.drabenex.xmediator.core.utils.logging.appenders.LogConfigAware
import com.drabenex.xmediator.core.utils.logging.appenders.LoggingAppender
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Sends the log lines that the remote-logging configuration lets through (its level or above, its
 * categories or ANY; nothing before a configuration is set or while toggle
 * xmediator_remote_logging_disabled) to the log collector at HostSupplier.loggerHost. Each line is a
 * JSON object: level, category, message, the user, app and country of the configuration, and the
 * metadata. Lines wait in a LogsBuffer and go together, gzip-compressed, one a line, a second after
 * the first of them.
 */
internal class RemoteLoggingAppender : LoggingAppender, LogConfigAware {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val logsBuffer = LogsBuffer(scope)
    private val flushScheduled = AtomicBoolean(false)
    private val client by lazy {
        OkHttpClientSupplier.okHttpClient().newBuilder().addInterceptor(GzipRequestInterceptor()).build()
    }

    @Volatile
    private var metadata: Metadata? = null

    @Volatile
    private var logConfig: LogConfig? = null

    override fun setMetadata(metadata: Metadata) {
        this.metadata = metadata
    }

    override fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
    }

    override fun isLoggable(level: Level, category: Category): Boolean {
        val config = logConfig ?: return false
        return !XMediatorToggles.isRemoteLoggingDisabled && level.verbosity >= config.level.verbosity &&
            (ANY in config.categories || category in config.categories)
    }

    override fun log(level: Level, category: Category, message: String) {
        val config = logConfig ?: return
        val line = JSONObject(
            mapOf(
                "level" to level.name,
                "category" to category.marker,
                "message" to message,
                "user_id" to config.userId,
                "app_key" to config.appKey,
                "country_code" to config.countryCode,
            ) + metadata?.values.orEmpty()
        ).toString()
        scope.launch {
            logsBuffer.addLog(line)
            if (flushScheduled.compareAndSet(false, true)) {
                delay(FLUSH_DELAY_MILLIS)
                flushScheduled.set(false)
                send(logsBuffer.getPendingLogsAndClear())
            }
        }
    }

    private fun send(lines: List<String>) {
        if (lines.isEmpty()) return
        val request = Request.Builder()
            .url(HostSupplier.loggerHost.trimEnd('/') + PATH)
            .post(lines.joinToString("\n").toRequestBody("text/plain".toMediaType()))
            .build()
        // Lines that can't be sent are dropped: logging them would make more lines to send.
        runCatching { client.newCall(request).execute().close() }
    }

    private companion object {
        val ANY = Category("ANY")
        const val PATH = "/v1/log"
        const val FLUSH_DELAY_MILLIS = 1_000L
    }
}
