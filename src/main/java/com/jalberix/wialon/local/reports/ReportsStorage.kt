/*
 * Holds report templates for the session and writes one generated report at a time to a file in
 * the cache folder. The file's path is remembered until clear or the next save removes it.
 */
package com.jalberix.wialon.local.reports

import android.content.Context
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.reports.ReportsLocal
import java.io.File

/**
 * Report templates in memory and the last generated report as a file in the app's cache folder,
 * under "reports"; saving a report replaces the previous file.
 */
class ReportsStorage(private val context: Context) : ReportsLocal {

    /**
     * null until a caller stores templates, and null again after clear.
     */
    override var templates: List<ReportTemplateData>? = null

    private var lastReportPath: String? = null

    override val reportFile: String?
        get() = lastReportPath

    /**
     * Deleting first means at most one report file stays on disk; a report with the same name
     * would be overwritten by writeBytes anyway.
     */
    override fun saveReport(name: String, content: ByteArray): String {
        deleteReportFile()
        val folder = File(context.cacheDir, REPORTS_FOLDER).apply { mkdirs() }
        val file = File(folder, name)
        file.writeBytes(content)
        return file.absolutePath.also { lastReportPath = it }
    }

    override fun clear() {
        templates = null
        deleteReportFile()
    }

    private fun deleteReportFile() {
        // The path is forgotten even when the delete fails.
        lastReportPath?.let { File(it).delete() }
        lastReportPath = null
    }

    companion object {
        private const val REPORTS_FOLDER = "reports"
    }
}
