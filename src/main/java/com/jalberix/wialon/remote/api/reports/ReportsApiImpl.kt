package com.jalberix.wialon.remote.api.reports

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

/**
 * Report calls: running a report, exporting its result, a unit's report settings and template
 * details.
 */
class ReportsApiImpl(val client: ApiClient) : BaseApi() {

    fun generateReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> =
        withTry { GenerateReportRequest(endpoint, this, paramsJson, sid).invoke() }

    fun exportReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ByteArray> =
        withTry { ExportPdfReportRequest(endpoint, this, paramsJson, sid).invoke() }

    fun getReportSettings(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ReportSettingsModel> =
        withTry { ReportSettingsRequest(endpoint, this, paramsJson, sid).invoke() }

    fun getTemplatesDetails(endpoint: String, paramsJson: String, sid: String): RemoteResponse<List<ReportTemplateDetailsModel>> =
        withTry { TemplatesDetailsRequest(endpoint, this, paramsJson, sid).invoke() }
}
