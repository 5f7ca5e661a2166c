package com.jalberix.wialon.remote.api

/**
 * Base of the remote services: a reported error becomes an exception of the data layer.
 */
abstract class BaseService {

    protected fun <T> checkError(response: RemoteResponse<T>): T = response.checkError()
}
