package com.jalberix.wialon.data.repository.reports

/**
 * Report templates and the last generated report kept on the device.
 */
interface ReportsLocal {
    /** Templates from the last load, or null before any load. */
    var templates: List<ReportTemplateData>?

    /** Path of the last generated report file, or null. */
    val reportFile: String?

    /** Writes the report's content to a file named after [name] and returns its path. */
    fun saveReport(name: String, content: ByteArray): String

    /** Drops the templates and the report file. */
    fun clear()
}
