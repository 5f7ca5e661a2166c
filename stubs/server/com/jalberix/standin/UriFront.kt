/*
 * Stand-in for the tracking server, for tests and the start command: the front door of the stand-in.
 * Clients such as OkHttp send characters like { } [ ] | raw in a query (gis_geocode?coords=[{...}],
 * GET ajax calls with JSON params), which real servers take but the JDK HttpServer refuses with 400
 * (its java.net.URI check). The front takes each request on its own port, percent-encodes those
 * characters in the request line and hands the request to the HttpServer, then the reply back.
 */
package com.jalberix.standin

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** Forwards HTTP/1.1 requests from its own port on 127.0.0.1 to [backendPort], one request per backend connection. */
class UriFront(private val backendPort: Int) {
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val port: Int get() = socket.localPort

    fun start() = apply {
        thread(isDaemon = true, name = "standin-front") {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { runCatching { client.use { serve(it) } } }
            }
        }
    }

    fun stop() = socket.close()

    private fun serve(client: Socket) {
        val input = client.getInputStream().buffered()
        while (true) {
            val head = readHead(input) ?: return
            val lines = head.split("\r\n").filter { it.isNotEmpty() }
            val requestLine = lines.first().split(' ').let { p ->
                if (p.size == 3) "${p[0]} ${encode(p[1])} ${p[2]}" else lines.first()
            }
            val headers = lines.drop(1).filter { !it.startsWith("Connection:", true) }
            // Only a Content-Length body is read and forwarded; a chunked request body is not
            // decoded here, unlike an HTTP/1.1 server, which must accept the chunked transfer
            // coding.
            val length = headers.firstOrNull { it.startsWith("Content-Length:", true) }?.substringAfter(':')?.trim()?.toInt() ?: 0
            val body = ByteArray(length).also { var n = 0; while (n < length) { val r = input.read(it, n, length - n); if (r < 0) return; n += r } }
            Socket("127.0.0.1", backendPort).use { backend ->
                val out = backend.getOutputStream()
                out.write((listOf(requestLine) + headers + "Connection: close").joinToString("\r\n", postfix = "\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
                out.write(body)
                out.flush()
                backend.getInputStream().copyTo(client.getOutputStream())
                client.getOutputStream().flush()
            }
        }
    }

    /** The request line and headers up to the blank line, or null at the end of the stream. */
    private fun readHead(input: InputStream): String? {
        val bytes = ByteArrayOutputStream()
        var last4 = 0
        while (true) {
            val b = input.read()
            if (b < 0) return null
            bytes.write(b)
            last4 = (last4 shl 8) or b
            if (last4 == 0x0D0A0D0A) return bytes.toString(Charsets.ISO_8859_1.name())
        }
    }

    private fun encode(target: String) = buildString {
        target.forEach { c -> if (c in ILLEGAL || c.code < 0x21 || c.code > 0x7E) append("%%%02X".format(c.code)) else append(c) }
    }

    companion object {
        private const val ILLEGAL = "{}[]|^`\"<>\\"
    }
}
