/*
 * Stores error reports as one JSON file each, named error-<id>.json, in an xmediator-errors folder
 * under the application cache directory. save writes a report, findAll reads every matching file
 * back, and delete removes the file for a report's id. All three use the same file naming.
 * Failures are swallowed: save and delete do nothing, and findAll returns an empty list.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import android.content.Context
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

internal class FileErrorReportsRepository(
    private val context: Context,
    private val timeProvider: TimeProvider,
) : ErrorReportsRepository {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun save(errorReport: ErrorReport) {
        try {
            val json = errorReport.toJSONObject()
            val file = reportFile(errorReport.id)
            // FileWriter truncates the file, so saving a second report with the same id replaces
            // the first.
            FileWriter(file).use { it.write(json.toString()) }
        } catch (ex: Throwable) {
            // Errors while persisting a report are ignored
        }
    }

    override fun findAll(): List<ErrorReport> {
        return try {
            // Any error other than a JSON parse error, even on a single file, empties the whole
            // result.
            listReportFiles().mapNotNull { file -> loadErrorReport(file) }
        } catch (ex: Throwable) {
            emptyList()
        }
    }

    override fun delete(errorReport: ErrorReport) {
        try {
            reportFile(errorReport.id).delete()
        } catch (ex: Throwable) {
            // Errors while deleting a report are ignored
        }
    }

    // Unparseable report files are removed and skipped
    private fun loadErrorReport(file: File) = try {
        // Only JSONException is handled here, so a read failure reaches findAll instead of
        // deleting the file.
        FileReader(file).use { it.readText().parseIntoErrorReport() }
    } catch (ex: JSONException) {
        file.delete()
        null
    }

    private fun String.parseIntoErrorReport(): ErrorReport {
        val json = JSONObject(this)
        // A file without timestamp_seconds gets the time it was loaded, not the time it was
        // written.
        return json.toErrorReport(defaultTime = timeProvider.nowInSeconds())
    }

    private fun reportFile(id: String): File = File(reportsDirectory(), "error-$id.json")

    private fun listReportFiles(): List<File> {
        val directory = reportsDirectory()
        // File.list returns null when the path is not a readable directory.
        val files = directory.list() ?: return emptyList()
        return files.asSequence()
            .filter { it.startsWith("error-") }
            .filter { it.endsWith(".json") }
            .map { File(directory, it) }
            .toList()
    }

    private fun reportsDirectory() = File(context.applicationContext.cacheDir, "xmediator-errors")
        .also { dir -> if (!dir.exists()) dir.mkdir() }
}
