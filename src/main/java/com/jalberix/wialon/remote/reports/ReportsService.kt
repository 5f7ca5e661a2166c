package com.jalberix.wialon.remote.reports

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.UrlHelper
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.data.repository.reports.ReportsRemote
import com.jalberix.wialon.remote.api.BaseService
import com.jalberix.wialon.remote.api.reports.ReportsApiImpl
import com.jalberix.wialon.remote.item.toData
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel

/**
 * Reports: run a template on an item over an interval (report/exec_report), export the result as
 * PDF (report/export_result), a unit's speeding settings and template details.
 */
class ReportsService(
    private val reportsApi: ReportsApiImpl,
    private val urlHelper: UrlHelper
) : BaseService(), ReportsRemote {

    /**
     * {"reportResourceId", "reportTemplateId", "reportObjectId", "reportObjectSecId": 0,
     * "interval": {"from", "to", "flags": 0}}, times in seconds.
     */
    override fun generateReport(
        resourceId: Long,
        templateId: Long,
        itemId: Long,
        intervalFrom: Long,
        intervalTo: Long,
        sid: String
    ) {
        val params = JsonObject().apply {
            addProperty("reportResourceId", resourceId)
            addProperty("reportTemplateId", templateId)
            addProperty("reportObjectId", itemId)
            addProperty("reportObjectSecId", 0)
            add("interval", JsonObject().apply {
                addProperty("from", intervalFrom)
                addProperty("to", intervalTo)
                addProperty("flags", 0)
            })
        }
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
            addProperty("pageSize", "a4")
        }
        return checkError(reportsApi.exportReport(urlHelper.getApiUrl(), params.toString(), sid))
    }

    /**
     * {"itemId"}; the reply is {"speedingMode", "speedLimit", "speedingMinDuration"}.
     */
    override fun getReportSettings(unitId: Long, sid: String): ReportSettingsModel {
        val params = JsonObject().apply { addProperty("itemId", unitId) }
        return checkError(reportsApi.getReportSettings(urlHelper.getApiUrl(), params.toString(), sid))
    }

    /**
     * {"itemId": resource id, "col": [template ids], "flags": 1}; bindings are not read here.
     */
    override fun getTemplatesDetails(resourceId: Long, templateIds: List<Long>, sid: String): List<ReportTemplateDetailsData> {
        val params = JsonObject().apply {
            addProperty("itemId", resourceId)
            add("col", JsonArray().apply { templateIds.forEach { add(it) } })
            addProperty("flags", 1)
        }
        val noBindings = ReportBindingModel(null, null, null, null, null).toData()
        return checkError(reportsApi.getTemplatesDetails(urlHelper.getApiUrl(), params.toString(), sid))
            .map { it.toData(noBindings) }
    }

    companion object {
        private const val FORMAT_PDF = 2
    }
}
