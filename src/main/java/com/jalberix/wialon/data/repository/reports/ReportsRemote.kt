/*
 * Server side of report generation. executeReport leaves a report on the server that exportReport
 * reads and cleanupReport frees. ReportsDataRepository calls them in that order with the same sid.
 */
package com.jalberix.wialon.data.repository.reports

/**
 * Running reports on the server and reading a unit's report settings.
 */
interface ReportsRemote {
    /**
     * Runs template [templateId] of resource [resourceId] on the object [objectId] (for a geofence
     * its resource, with the geofence in [objectSecId]) over the interval (seconds).
     */
    fun executeReport(
        resourceId: Long,
        templateId: Long,
        objectId: Long,
        objectSecId: Long,
        intervalFrom: Long,
        intervalTo: Long,
        sid: String
    )

    /** The executed report as a PDF file with the given page orientation. */
    fun exportReport(pageOrientation: String, sid: String): ByteArray

    /** Frees the server's copy of the executed report. */
    fun cleanupReport(sid: String)

    /**
     * A unit's speeding settings, mapped to ReportSettings in Reports_mapper.
     */
    fun getReportSettings(unitId: Long, sid: String): ReportSettingsData
}
