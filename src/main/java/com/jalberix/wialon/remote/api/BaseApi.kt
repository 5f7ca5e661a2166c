package com.jalberix.wialon.remote.api

import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.remote.model.Error
import okhttp3.Response
import java.io.IOException

/**
 * Base of the API classes: [withTry] turns any exception of a call into an error response, and
 * [throwNetworkException] ends a call whose HTTP status is not a success.
 */
abstract class BaseApi {

    protected fun <T> withTry(block: () -> RemoteResponse<T>): RemoteResponse<T> = try {
        block()
    } catch (e: EnterpriseException) {
        RemoteResponse(Error(e.code))
    } catch (e: Exception) {
        RemoteResponse(Error())
    }

    fun throwNetworkException(response: Response): Nothing {
        response.close()
        throw IOException("HTTP ${response.code} ${response.message}")
    }

    @JvmName("throwNetworkExceptionExt")
    fun Response.throwNetworkException(): Nothing = throwNetworkException(this)
}
