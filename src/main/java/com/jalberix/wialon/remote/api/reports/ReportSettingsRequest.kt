/*
 * Fetches report settings for a unit with one POST of unit/get_report_settings to the server's
 * ajax.html, passing the caller's JSON params and session id.
 */
package com.jalberix.wialon.remote.api.reports

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.item.parseReportsSettingsResponse
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel

internal class ReportSettingsRequest(
    private val endpoint: String,
    private val reportsApi: ReportsApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<ReportSettingsModel>> {

    override operator fun invoke(): RemoteResponse<ReportSettingsModel> {
        val url = "$endpoint/wialon/ajax.html"
        val call = reportsApi.client.callPost(
            url,
            ApiClient.Params().apply {
                put("svc", "unit/get_report_settings")
                put("params", paramsJson)
                put("sid", sid)
            }
        )
        val isSuccess =
            call.isSuccessful
        // HTTP statuses that are not successful go to the reports API's network error path, which
        // never returns, so only a successful call reaches the parser.
        if (!isSuccess) {
            reportsApi.throwNetworkException(call)
        }
        return parseReportsSettingsResponse(call)
    }
}
