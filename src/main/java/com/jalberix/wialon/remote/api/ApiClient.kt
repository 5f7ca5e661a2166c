/*
 * Sends blocking HTTP requests through the injected OkHttpClient and returns the raw Response,
 * which the caller must close. Params collects ordered key/value pairs that become either a query
 * string via toString or a form body via toRequestBody. For POST and DELETE, the "svc" pair is
 * first cut out of the caller's Params, changing that object, and placed in the URL. A token, when
 * given, is sent unchanged as the Authorization header.
 */
package com.jalberix.wialon.remote.api

import com.google.gson.JsonObject

import java.net.URLEncoder

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class ApiClient(private val client: OkHttpClient) {

    class Params() {
        private val pairs: MutableList<Pair<String, String>> = mutableListOf()

        constructor(init: Params.() -> Unit) : this() {
            init()
        }

        operator fun set(key: String, value: String) = put(key, value)

        /**
         * Keys are never encoded, and values are encoded only on request. A value holding & or =
         * therefore adds separators to a query string, and set always takes this unencoded path.
         */
        fun put(key: String, value: String, encodeValue: Boolean = false) {
            pairs.add(Pair(key, if (encodeValue) encode(value) else value))
        }

        /**
         * Removes only the first pair with this key and returns it in a new Params. With no match
         * it returns an empty Params whose string form is "", so appending it leaves the URL
         * unchanged. For example, svc=core/search_items plus params={..} yields
         * "?svc=core/search_items" and leaves only params behind.
         */
        fun cut(key: String): Params {
            val pair = pairs.firstOrNull { it.first == key }
            if (pair != null) {
                val params = Params().apply { put(pair.first, pair.second) }
                pairs.remove(pair)
                return params
            }
            return Params()
        }

        override fun toString(): String {
            var s = ""
            // The first pair gets ? and the rest get &, so the result fits a URL that has no query
            // yet. An empty list yields "".
            pairs.forEachIndexed { index, pair ->
                s += (if (index == 0) "?" else "&") + pair(pair)
            }
            return s
        }

        fun toRequestBody(): RequestBody {
            val builder = FormBody.Builder()
            pairs.forEach {
                builder.add(it.first, it.second)
            }
            return builder.build()
        }

        private fun encode(value: String): String {
            return URLEncoder.encode(value, "UTF-8")
        }

        private fun pair(pair: Pair<String, String>): String {
            return "${pair.first}=${pair.second}"
        }
    }

    fun callGet(url: String, params: Params? = null, token: String? = null): Response {
        val url = url + (params?.toString() ?: "")
        val requestBuilder = Request.Builder()
            .url(url)
        if (token != null) requestBuilder.addHeader("Authorization", token)
        val request = requestBuilder.build()

        return client.newCall(request).execute()
    }

    /**
     * A separate client is built here with redirects off, so the 3xx response itself is read. The
     * Location header is returned, or "" when it is absent, and use closes the response.
     */
    fun getRedirectUrl(url: String, params: Params? = null, token: String? = null): String {
        val client = OkHttpClient().newBuilder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
        val url = url + (params?.toString() ?: "")

        val requestBuilder = Request.Builder()
            .url(url)
        if (token != null) requestBuilder.addHeader("Authorization", token)
        val request = requestBuilder.build()

        val call = client.newCall(request)
        val response = call.execute()
        return response.use { it.header("Location") ?: "" }
    }

    fun callDelete(url: String, params: Params? = null, token: String? = null): Response {
        val requestBuilder = Request.Builder()
        if (params != null) {
            requestBuilder.url(url + params.cut("svc"))
        } else {
            requestBuilder.url(url)
        }
        requestBuilder.delete(null)
        if (token != null) {
            requestBuilder.addHeader("cache-control", "no-cache")
            requestBuilder.addHeader("Authorization", token)
        }
        val request = requestBuilder.build()

        return client.newCall(request).execute()
    }

    fun callWithBody(url: String, bodyObj: JsonObject? = null, token: String? = null): Response {
        val body = "$bodyObj".toRequestBody(null)

        val requestBuilder = Request.Builder()
            .url(url)
            .post(body)
        if (token != null) {
            requestBuilder.addHeader("cache-control", "no-cache")
            requestBuilder.addHeader("Authorization", token)
        }
        val request = requestBuilder.build()

        return client.newCall(request).execute()
    }

    fun callPost(url: String, params: Params? = null, token: String? = null): Response {
        val requestBuilder = Request.Builder()
        if (params != null) {
            requestBuilder.url(url + params.cut("svc"))
        } else {
            requestBuilder.url(url)
        }
        // OkHttp needs a body for POST, so an empty one is sent when there are no params. The cut
        // above runs first, which keeps svc out of the form body.
        val body = params?.toRequestBody() ?: ByteArray(0).toRequestBody(null, 0, 0)
        requestBuilder.post(body)
        if (token != null) {
            requestBuilder.addHeader("cache-control", "no-cache")
            requestBuilder.addHeader("Authorization", token)
        }
        val request = requestBuilder.build()

        return client.newCall(request).execute()
    }
}
