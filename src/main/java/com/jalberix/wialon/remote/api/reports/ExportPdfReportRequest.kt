/*
 * Downloads an exported report result as raw bytes with one POST of the report/export_result
 * service to the server's ajax.html, carrying the caller's JSON params and session id; HTTP
 * statuses that are not successful go to the reports API's network error path.
 */
package com.jalberix.wialon.remote.api.reports

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.RemoteResponse

internal class ExportPdfReportRequest(
    private val endpoint: String,
    private val reportsApi: ReportsApiImpl,
    private val paramsJson: String,
    private val sid: String
) : Function0<RemoteResponse<ByteArray>> {

    override operator fun invoke(): RemoteResponse<ByteArray> {
        val url = "$endpoint/wialon/ajax.html"
        val exportCall = reportsApi.client.callPost(
            url,
            ApiClient.Params().apply {
                put("svc", "report/export_result")
                put("params", paramsJson)
                put("sid", sid)
            }
        )
        val isSuccess =
            exportCall.isSuccessful
        if (!isSuccess) {
            reportsApi.throwNetworkException(exportCall)
        }
        // A missing body yields an empty byte array rather than null.
        return RemoteResponse(
            exportCall.body?.bytes() ?: byteArrayOf()
        )
    }
}
