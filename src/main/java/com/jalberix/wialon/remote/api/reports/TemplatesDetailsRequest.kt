/*
 * Requests report template details with one POST of report/get_report_data to ajax.html, using the
 * caller's params and session id, then converts the call into a list of ReportTemplateDetailsModel
 * via parseReportTemplateDetailsResponse.
 */
package com.jalberix.wialon.remote.api.reports

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.item.parseReportTemplateDetailsResponse
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

internal class TemplatesDetailsRequest(
    private val endpoint: String,
    private val reportsApi: ReportsApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<List<ReportTemplateDetailsModel>>> {

    override operator fun invoke(): RemoteResponse<List<ReportTemplateDetailsModel>> {
        val url = "$endpoint/wialon/ajax.html"
        val call = reportsApi.client.callPost(
            url,
            ApiClient.Params().apply {
                put("svc", "report/get_report_data")
                put("params", paramsJson)
                put("sid", sid)
            }
        )
        val isSuccess =
            call.isSuccessful
        // HTTP statuses that are not successful throw through the reports API, so the parser only
        // sees successful calls.
        if (!isSuccess) {
            reportsApi.throwNetworkException(call)
        }
        return parseReportTemplateDetailsResponse(call)
    }
}
