/*
 * Runs one BatchCall per batch inside withTry, so any failure comes back as an Error response
 * instead of being thrown.
 */
package com.jalberix.wialon.remote.api.batch

import com.jalberix.wialon.remote.api.ApiClient
import com.jalberix.wialon.remote.api.BaseApi
import com.jalberix.wialon.remote.api.RemoteResponse

class BatchApiImpl(val client: ApiClient) : BaseApi(), BatchApi {

    override fun batch(endpoint: String, batchBuilder: BatchBuilder, sid: String): RemoteResponse<Batch> =
        withTry { BatchCall(endpoint, this, batchBuilder, sid).invoke() }
}
