package com.jalberix.wialon.remote.api.batch

import com.jalberix.wialon.remote.api.RemoteResponse

/**
 * Sends the requests of a [BatchBuilder] as one core/batch call.
 */
interface BatchApi {
    fun batch(endpoint: String, batchBuilder: BatchBuilder, sid: String): RemoteResponse<Batch>
}
