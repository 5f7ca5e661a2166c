/*
 * Implements the report calls over the reports API. Each call builds its params as JSON text and
 * sends it, with the session id, to the current API url. The reply then goes through checkError.
 * exportReport and cleanupReport carry only the session id, so they rely on a result that
 * executeReport produced in that session.
 */
package com.jalberix.wialon.remote.reports

import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.reports.ReportSettingsData
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.reports.ReportsApiImpl

/**
 * Reports: run a template on an object over an interval (report/exec_report), export the result
 * as PDF (report/export_result), free it (report/cleanup_result) and read a unit's speeding
 * settings (unit/get_report_settings).
 */
class ReportsService(
    private val reportsApi: ReportsApiImpl,
    private val urlHelper: UrlHelper
) : BaseService(), ReportsRemote {

    /**
     * {"reportResourceId", "reportTemplateId", "reportObjectId", "reportObjectSecId",
     * "interval": {"from", "to", "flags": 0}}, times in seconds.
     */
    override fun executeReport(
        resourceId: Long,
        templateId: Long,
        objectId: Long,
        objectSecId: Long,
        intervalFrom: Long,
        intervalTo: Long,
        sid: String
    ) {
        val params = JsonObject().apply {
            addProperty("reportResourceId", resourceId)
            addProperty("reportTemplateId", templateId)
            addProperty("reportObjectId", objectId)
            addProperty("reportObjectSecId", objectSecId)
            // The interval nests from and to in seconds, and flags is always sent as 0.
            add("interval", JsonObject().apply {
                addProperty("from", intervalFrom)
                addProperty("to", intervalTo)
                addProperty("flags", 0)
            })
        }
        // checkError is called only for its error handling; the reply value is dropped.
        checkError(reportsApi.generateReport(urlHelper.getApiUrl(), params.toString(), sid))
    }

    /**
     * {"format": 2 (PDF), "pageOrientation": "portrait" | "landscape", "pageSize": "a4"}; the reply
     * is the file.
     */
    override fun exportReport(pageOrientation: String, sid: String): ByteArray {
        val params = JsonObject().apply {
            addProperty("format", FORMAT_PDF)
            addProperty("pageOrientation", pageOrientation)
            // The page size is fixed to a4; only the orientation varies from call to call.
            addProperty("pageSize", "a4")
        }
        // The bytes that checkError returns are handed back directly as the file content.
        return checkError(reportsApi.exportReport(urlHelper.getApiUrl(), params.toString(), sid))
    }

    override fun cleanupReport(sid: String) {
        checkError(reportsApi.cleanupReport(urlHelper.getApiUrl(), sid))
    }

    /**
     * {"itemId"}; the reply is {"speedingMode", "speedLimit", "speedingMinDuration"}.
     */
    override fun getReportSettings(unitId: Long, sid: String): ReportSettingsData {
        val params = JsonObject().apply { addProperty("itemId", unitId) }
        // The reply's three speeding fields are copied one to one into ReportSettingsData.
        return checkError(reportsApi.getReportSettings(urlHelper.getApiUrl(), params.toString(), sid)).run {
            ReportSettingsData(speedingMode, speedLimit, speedingMinDuration)
        }
    }

    companion object {
        /**
         * Used only by exportReport, as the format code of the export request.
         */
        private const val FORMAT_PDF = 2
    }
}
