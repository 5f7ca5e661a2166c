package com.jalberix.wialon.remote.api

import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.remote.model.Error

/**
 * The outcome of one remote call: either its [result] or the [remoteError] the server reported.
 */
class RemoteResponse<T> private constructor(val result: T?, val remoteError: Error?) {

    constructor(result: T) : this(result, null)

    constructor(remoteError: Error) : this(null, remoteError)

    val isSuccessful: Boolean
        get() = remoteError == null

    /**
     * Returns the result, or throws the reported error as an [EnterpriseException] with its code.
     */
    @Suppress("UNCHECKED_CAST")
    fun checkError(): T {
        remoteError?.let { throw EnterpriseException(it.code) }
        return result as T
    }
}
