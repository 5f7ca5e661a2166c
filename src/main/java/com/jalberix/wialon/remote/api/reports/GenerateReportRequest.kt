/*
 * Runs a report on the server with two POSTs to ajax.html under the same session:
 * report/cleanup_result with empty params, then report/exec_report with the caller's params. Only
 * the second call's HTTP status and body are checked. A server error object becomes an error
 * response, and success requires a non-empty result section.
 */
package com.jalberix.wialon.remote.api.reports

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse
import com.jalberix.wialon.remote.api.parseError
import com.jalberix.wialon.remote.parser.toJsonTree

internal class GenerateReportRequest(
    private val endpoint: String,
    private val reportsApi: ReportsApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<Unit>> {
    override operator fun invoke(): RemoteResponse<Unit> {
        val url = "$endpoint/wialon/ajax.html"
        // Clear the previous report result before executing a new one
        val cleanupCall = reportsApi.client.callPost(
            url,
            ApiClient.Params().apply {
                put("svc", "report/cleanup_result")
                put("params", "{}")
                put("sid", sid)
            }
        )
        val call = reportsApi.client.callPost(
            url,
            ApiClient.Params().apply {
                put("svc", "report/exec_report")
                put("params", paramsJson)
                put("sid", sid)
            }
        )
        val isSuccess =
            call.isSuccessful
        // throwNetworkException is typed Nothing, because the function's final statement calls it
        // without a return, so a failed status never falls through to parsing.
        if (!isSuccess) {
            reportsApi.throwNetworkException(call)
        }
        val jsonElement = call.body?.toJsonTree()
        // An error payload returns early as an error response instead of throwing.
        parseError(jsonElement)?.let { error -> return RemoteResponse(error) }
        if (jsonElement!!.isJsonObject) {
            jsonElement.asJsonObject.let { reportResult ->
                if (reportResult.has("reportResult")) {
                    reportResult.get("reportResult")!!.let { resultElement ->
                        if (resultElement.isJsonObject) {
                            resultElement.asJsonObject.let { result ->
                                if (result.has("tables") && result.get("tables").asJsonArray.size() > 0 ||
                                    result.has("attachments") && result.get("attachments").asJsonArray.size() > 0 ||
                                    result.has("stats") && result.get("stats").asJsonArray.size() > 0 ||
                                    result.has("reportLayer") && result.get("reportLayer").asJsonArray.size() > 0
                                ) {
                                    return RemoteResponse(Unit)
                                }
                            }
                        }
                    }
                }
            }
        }
        // A report without any tables, attachments, stats or layer is treated as a failure
        reportsApi.throwNetworkException(call)
    }
}
