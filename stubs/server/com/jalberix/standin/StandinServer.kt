/*
 * Stand-in for the tracking server, for tests and the start command: a plain HTTP server on
 * 127.0.0.1 (a free port) that answers the app's remote layer from the data set it holds
 * (StandinData). It keeps sessions, the changes the app makes and the events of each session, and
 * refuses a wrong token, an unknown session or a missing item with the server's error codes.
 */
package com.jalberix.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A refusal: the server answers {"error": code}. 1 invalid session, 4 invalid input, 5 error performing request, 6 unknown error, 7 access denied, 8 invalid user or token. */
class StandinError(val code: Int) : Exception("error $code")

/** One signed-in session: its id, the items it watches with their flags, and its events since the last poll. */
class Session(val eid: String, val userId: Long) {
    var lastPoll: Long = System.currentTimeMillis() / 1000
    val flags = mutableMapOf<Long, Long>()
    val events = mutableListOf<JsonObject>()
    val tripUnits = mutableSetOf<Long>()
    var report: ReportResult? = null
    var loadedMessages: List<JsonObject> = emptyList()
    val layers = mutableSetOf<String>()
    var locale = "en"
}

/** What a handler gets: the server, the session (null before sign-in), the params and the raw query. */
class Call(val server: StandinServer, val session: Session?, val params: JsonObject, val query: Map<String, String>) {
    val data get() = server.data
    val now get() = System.currentTimeMillis() / 1000
    fun requireSession(): Session = session ?: throw StandinError(1)
    fun long(name: String): Long = params[name]?.takeIf { !it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() } ?: throw StandinError(4)
    fun str(name: String): String? = params[name]?.takeIf { it.isJsonPrimitive }?.asString
}

/**
 * The server. [start] binds it and returns its base URL; [stop] ends it. Each ajax svc is a
 * handler in one of the area files (items, geofences, messages and reports, the rest).
 */
class StandinServer(val data: StandinData = StandinData()) {
    private var http: HttpServer? = null
    private var front: UriFront? = null
    val sessions = mutableMapOf<String, Session>()
    /** The svc names (or paths) of the requests answered so far, in order (tests read it while requests come in). */
    val calls: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    val gson = Gson()
    lateinit var baseUrl: String
        private set

    private val handlers: Map<String, (Call) -> JsonElement> =
        itemHandlers() + geoHandlers() + historyHandlers() + otherHandlers() + mapOf(
            "token/login" to ::login,
            "core/use_auth_hash" to ::login,
            "core/logout" to ::logout,
            "core/batch" to ::batch
        )

    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        // Requests come in through the front, which passes the raw query characters HttpServer refuses.
        front = UriFront(server.address.port).start()
        baseUrl = "http://127.0.0.1:${front!!.port}"
        return baseUrl
    }

    fun stop() {
        front?.stop()
        front = null
        http?.stop(0)
        http = null
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.rawPath
            val query = decodeForm(exchange.requestURI.rawQuery)
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val form = if (exchange.requestHeaders.getFirst("Content-Type")?.contains("form") == true) decodeForm(body) else emptyMap()
            val fields = query + form
            if (path != "/wialon/ajax.html") calls.add(path)
            when {
                path == "/wialon/ajax.html" && fields["svc"] == "report/export_result" -> try {
                    calls.add("report/export_result")
                    val params = fields["params"]?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() } ?: JsonObject()
                    reply(exchange, 200, exportReport(Call(this, sessionOf(fields["sid"]), params, fields)), "application/pdf")
                } catch (e: StandinError) {
                    reply(exchange, 200, jsonOf(error(e.code)))
                }
                path == "/wialon/ajax.html" -> reply(exchange, 200, jsonOf(ajax(fields)))
                path == "/avl_evts" -> reply(exchange, 200, jsonOf(guard { pollEvents(sessionOf(fields["sid"])) }))
                path == "/gis_geocode" -> reply(exchange, 200, jsonOf(guard { geocode(fields) }))
                path.startsWith("/v1/") -> videoApi(exchange, path, fields, body)
                path.endsWith(".png") -> reply(exchange, 200, renderPng(path), "image/png")
                else -> reply(exchange, 404, "{\"error\":404}".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, 500, "{\"error\":5}".toByteArray())
        }
    }

    private fun ajax(fields: Map<String, String>): JsonElement = guard {
        val svc = fields["svc"] ?: throw StandinError(2)
        val params = fields["params"]?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val session = if (svc == "token/login" || svc == "core/use_auth_hash") null else sessionOf(fields["sid"])
        dispatch(svc, Call(this, session, params, fields))
    }

    fun dispatch(svc: String, call: Call): JsonElement {
        calls.add(svc)
        val handler = handlers[svc] ?: throw StandinError(2)
        return handler(call)
    }

    private fun guard(block: () -> Any): JsonElement = try {
        when (val result = block()) {
            is JsonElement -> result
            else -> gson.toJsonTree(result)
        }
    } catch (e: StandinError) {
        error(e.code)
    }

    fun error(code: Int) = JsonObject().apply { addProperty("error", code) }

    private fun sessionOf(sid: String?): Session = sid?.let { sessions[it] } ?: throw StandinError(1)

    /** token/login ({"token"}, not a deleted one) and core/use_auth_hash ({"authHash"}): a new session with the user and the account's features. */
    private fun login(call: Call): JsonElement {
        val token = call.str("token") ?: call.str("authHash") ?: throw StandinError(4)
        // Only the data set's one fixed token, or a hash from authHashes (removed on use, so each
        // hash signs in once), opens a session; unlike the real server, a token made with
        // token/update does not sign in here.
        if (token in data.deletedTokens || token != data.token && !data.authHashes.remove(token)) throw StandinError(8)
        val session = Session(java.util.UUID.randomUUID().toString().replace("-", ""), data.userId)
        sessions[session.eid] = session
        return JsonObject().apply {
            addProperty("eid", session.eid)
            addProperty("wsdk_version", "1.0")
            addProperty("tm", call.now)
            add("user", itemJson(data.userId, -1))
            addProperty("base_url", baseUrl)
            addProperty("gis_geocode", baseUrl)
            addProperty("gis_render", baseUrl)
            addProperty("au", data.userName)
            add("features", JsonObject().apply {
                // The features are fixed: every sign-in gets "unlim" 1 and "videomonitoring" 1,
                // whatever the account, where the real server reports the features of the user's
                // own billing plan.
                addProperty("unlim", 1)
                add("svcs", JsonObject().apply {
                    data.services.forEach { addProperty(it, 1) }
                    addProperty("videomonitoring", 1)
                    addProperty("videoBilling", if (data.videoBilling) 1 else 0)
                })
            })
        }
    }

    private fun logout(call: Call): JsonElement {
        sessions.remove(call.requireSession().eid)
        return JsonObject().apply { addProperty("error", 0) }
    }

    /** core/batch: {"params": [{"svc", "params"}, ...]} answered in request order; a refused call gives its error in place. */
    private fun batch(call: Call): JsonElement {
        val requests = call.params["params"]?.takeIf { it.isJsonArray }?.asJsonArray ?: throw StandinError(4)
        return JsonArray().apply {
            requests.forEach { request ->
                val jo = request.asJsonObject
                val params = jo["params"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                add(guard { dispatch(jo["svc"].asString, Call(this@StandinServer, call.session, params, call.query)) })
            }
        }
    }

    /** Queues an item event ({"i", "t", "d"}) for every session watching [itemId]. */
    fun emit(itemId: Long, type: String, d: JsonElement) {
        sessions.values.filter { itemId in it.flags || itemId == it.userId }.forEach { session ->
            session.events.add(JsonObject().apply { addProperty("i", itemId); addProperty("t", type); add("d", d) })
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String = "application/json") {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }

    private fun jsonOf(je: JsonElement) = je.toString().toByteArray()

    private fun decodeForm(text: String?): Map<String, String> = text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val parts = it.split('=', limit = 2)
        URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
    }

    /** The video API: streams, files and their deletion, with a video token from token/update as Authorization. */
    private fun videoApi(exchange: HttpExchange, path: String, fields: Map<String, String>, body: String) {
        val auth = exchange.requestHeaders.getFirst("Authorization")
        val result = guard {
            if (auth == null || data.tokens.none { it["h"].asString == auth }) throw StandinError(8)
            video(exchange.requestMethod, path.removePrefix("/v1/").split('/'), fields, body)
        }
        reply(exchange, 200, jsonOf(result))
    }

    companion object {
        val NULL: JsonElement = JsonNull.INSTANCE
    }
}
