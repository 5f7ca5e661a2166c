package com.jalberix.wialon.remote.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.remote.parser.toJsonTree
import okhttp3.Response
import java.lang.reflect.ParameterizedType

/**
 * Turns one reply, a whole response or one element of a batch reply, into a [RemoteResponse].
 * By default a reply that is not an error is read with Gson as the type argument of the subclass.
 */
open class ResponseParser<T>(protected val gson: Gson = Gson()) {

    open fun parse(je: JsonElement?): RemoteResponse<T> {
        parseError(je)?.let { return RemoteResponse(it) }
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return RemoteResponse(gson.fromJson<T>(je, type))
    }

    fun parse(response: Response): RemoteResponse<T> = parse(response.body?.toJsonTree())
}

/**
 * For calls whose reply carries nothing but a possible error.
 */
class ErrorParser(gson: Gson) : ResponseParser<Unit>(gson) {

    override fun parse(je: JsonElement?): RemoteResponse<Unit> {
        parseError(je)?.let { return RemoteResponse(it) }
        return RemoteResponse(Unit)
    }
}
