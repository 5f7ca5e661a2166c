/*
 * Stand-in for the app's own VTM map-view fork (not served): the HTTP engine that loads the tiles of a VTM
 * UrlTileSource over java.net.HttpURLConnection.
 */
package com.jalberix.vtm.tiling

import org.oscim.core.Tile
import org.oscim.tiling.source.HttpEngine
import org.oscim.tiling.source.UrlTileSource
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches one tile at a time from [tileSource], with its request headers; what is read is also written to the
 * tile cache stream when one is set.
 */
class UrlConnectionHttpEngine(private val tileSource: UrlTileSource) : HttpEngine {

    private var connection: HttpURLConnection? = null
    private var inputStream: InputStream? = null
    private var cache: OutputStream? = null

    /** Makes a [UrlConnectionHttpEngine] for each tile source. */
    class OkHttpFactory : HttpEngine.Factory {
        override fun create(tileSource: UrlTileSource): HttpEngine = UrlConnectionHttpEngine(tileSource)
    }

    @Throws(IOException::class)
    override fun sendRequest(tile: Tile) {
        val conn = URL(tileSource.getTileUrl(tile)).openConnection() as HttpURLConnection
        tileSource.requestHeader?.forEach { (name, value) -> conn.setRequestProperty(name, value) }
        connection = conn
        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
            throw IOException("HTTP ${conn.responseCode} for $tile")
        }
        inputStream = conn.inputStream
    }

    @Throws(IOException::class)
    override fun read(): InputStream {
        val input = inputStream ?: throw IOException("no request sent")
        // The cache stream may be set after this call, so each read looks for it.
        return object : FilterInputStream(input) {
            override fun read(): Int = super.read().also { if (it >= 0) cache?.write(it) }

            override fun read(b: ByteArray, off: Int, len: Int): Int =
                super.read(b, off, len).also { if (it > 0) cache?.write(b, off, it) }
        }
    }

    override fun setCache(os: OutputStream?) {
        cache = os
    }

    override fun requestCompleted(success: Boolean): Boolean {
        try {
            inputStream?.close()
        } catch (e: IOException) {
            // the tile's bytes are read by now, or the request failed anyway
        }
        inputStream = null
        cache = null
        connection?.disconnect()
        connection = null
        return success
    }

    override fun close() {
        requestCompleted(false)
    }
}
