/*
 * Holds the report calls. The first three methods delegate to request objects inside withTry;
 * cleanupReport posts its call directly through the client and reads the reply itself.
 */
package com.jalberix.wialon.remote.api.reports

import com.google.gson.Gson
import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.ErrorParser
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel

/**
 * Report calls: running a report, exporting and freeing its result, and a unit's report settings.
 */
class ReportsApiImpl(val client: ApiClient) : BaseApi() {

    fun generateReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<Unit> =
        withTry { GenerateReportRequest(endpoint, this, paramsJson, sid).invoke() }

    fun exportReport(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ByteArray> =
        withTry { ExportPdfReportRequest(endpoint, this, paramsJson, sid).invoke() }

    fun getReportSettings(endpoint: String, paramsJson: String, sid: String): RemoteResponse<ReportSettingsModel> =
        withTry { ReportSettingsRequest(endpoint, this, paramsJson, sid).invoke() }

    /**
     * report/cleanup_result with {}.
     */
    fun cleanupReport(endpoint: String, sid: String): RemoteResponse<Unit> = withTry {
        // Sends a form POST to the endpoint's ajax.html with the service name, empty params and
        // the session id.
        val response = client.callPost("$endpoint/wialon/ajax.html", ApiClient.Params().apply {
            put("svc", "report/cleanup_result")
            put("params", "{}")
            put("sid", sid)
        })
        // A non-success HTTP status closes the response and throws an IOException, which withTry
        // returns as Error with code 0.
        if (!response.isSuccessful) throwNetworkException(response)
        // A body of {"error": n} with n other than 0 gives Error(n); any other reply gives Unit.
        ErrorParser(Gson()).parse(response)
    }
}
