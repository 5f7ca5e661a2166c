/*
 * Adapts a DiskLruCache to VTM's ITileCache so map tiles are stored and found under a string key
 * built from the tile's x, y, zoom and mKeyTag. A write takes an in-memory buffer from a shared
 * pool and hands it to VTM as the output stream. Only complete(true) copies the bytes into a cache
 * editor at index 0, commits the entry and returns the buffer to the pool. A read looks up the
 * same key and wraps the stream stored at index 0 together with its tile. The buffer pool is the
 * only state shared between writers, and every access to it locks on the list itself.
 */
package com.jalberix.wialon.presentation.map.base.vtm

import com.jalberix.wialon.presentation.map.base.cache.DiskLruCache
import org.oscim.core.Tile
import org.oscim.tiling.ITileCache
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class VtmLruCache(
    val mKeyTag: String,
    private val mCache: DiskLruCache
) : ITileCache {

    // Pool of reusable write buffers, returned after each completed tile write
    private val mCacheBuffers = mutableListOf<ByteArrayOutputStream>()

    /**
     * Reuses the most recently returned buffer if the pool has one, otherwise allocates a new 32
     * KB buffer. A null tile throws at tile!! inside the try, so the caller gets null instead of
     * an exception.
     */
    override fun writeTile(tile: Tile?): ITileCache.TileWriter? {
        return try {
            val stream = synchronized(mCacheBuffers) {
                if (mCacheBuffers.size == 0) {
                    ByteArrayOutputStream(32768)
                } else {
                    mCacheBuffers.removeAt(mCacheBuffers.size - 1)
                }
            }
            CacheTileWriter(tile!!, stream)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A null tile throws at tile!! before the try, so here it is not turned into null. Returns
     * null on a cache miss or on any error opening the entry.
     */
    override fun getTile(tile: Tile?): ITileCache.TileReader? {
        val s = generateKey(tile!!.tileX, tile.tileY, tile.zoomLevel.toInt(), mKeyTag)
        return try {
            val snapshot = mCache[s] ?: return null
            val inputStream = snapshot.getInputStream(INDEX_DATA)
            CacheTileReader(tile, inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    }

    override fun setCacheSize(size: Long) {

    }

    inner class CacheTileReader(
        private val mTile: Tile,
        private val mInputStream: InputStream
    ) :
        ITileCache.TileReader {

        override fun getTile(): Tile {
            return mTile
        }

        override fun getInputStream(): InputStream {
            return mInputStream
        }
    }


    inner class CacheTileWriter(private val mTile: Tile, private val outputEditorStream: ByteArrayOutputStream) : ITileCache.TileWriter {

        override fun getTile(): Tile {
            return mTile
        }

        override fun getOutputStream(): OutputStream {
            return outputEditorStream
        }

        /**
         * When success is false nothing happens: no cache entry is opened and the buffer is not
         * put back into the pool.
         */
        override fun complete(success: Boolean) {
            if (success) {
                val editor = mCache.edit(generateKey(mTile.tileX, mTile.tileY, mTile.zoomLevel.toInt(), mKeyTag))!!
                val data = if (success) outputEditorStream.toByteArray() else null
                // The bytes were already copied out by toByteArray, so resetting and pooling the
                // buffer here cannot change this tile's data even if another writer takes the
                // buffer at once.
                synchronized(mCacheBuffers) {
                    outputEditorStream.reset()
                    mCacheBuffers.add(outputEditorStream)
                }
                try {
                    writeByteArrayToStream(data!!, editor.newOutputStream(INDEX_DATA))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs even if writing the data threw, because that exception is only printed.
                editor.commit()
            }
        }

    }

    companion object {
        private val KEY_FORMAT = "%d_%d_%d_%s"
        private val INDEX_DATA = 0
        private val INDEX_HEIGHT = 1
        private val INDEX_WIDTH = 2

        /**
         * For example, x=5, y=7, zoom=12 and tag "osm" give the key 5_7_12_osm. Different tags
         * therefore keep separate entries for the same tile.
         */
        private fun generateKey(x: Int, y: Int, zoom: Int, tag: String): String {
            return java.lang.String.format(KEY_FORMAT, x, y, zoom, tag)
        }


        @Throws(IOException::class)
        private fun writeByteArrayToStream(data: ByteArray, stream: OutputStream) {
            // Closes the stream whether or not the write succeeds.
            try {
                (stream).write(data)
            } finally {
                stream.close()
            }
        }

        @Throws(IOException::class)
        private fun writeIntToStream(data: Int, stream: OutputStream) {
            // Writes the value as four big-endian bytes and then closes the underlying stream.
            try {
                val dos = DataOutputStream(stream)
                dos.writeInt(data)
            } finally {
                stream.close()
            }
        }

        @Throws(IOException::class)
        private fun readStreamAsByteArray(inputStream: InputStream): ByteArray {
            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            try {
                // Reads in 1024-byte chunks until read returns -1. The input is closed in all
                // cases, even when a read throws.
                var read = inputStream.read(buffer, 0, buffer.size)
                while (read != -1) {
                    baos.write(buffer, 0, read)
                    read = inputStream.read(buffer, 0, buffer.size)
                }
            } finally {
                inputStream.close()
            }
            return baos.toByteArray()
        }

        @Throws(IOException::class)
        private fun readStreamAsInt(inputStream: InputStream): Int {
            var result = 0
            try {
                val dis = DataInputStream(inputStream)
                // Reads exactly four bytes as a big-endian int. A shorter stream throws, and the
                // stream is still closed first.
                result = dis.readInt()
            } finally {
                inputStream.close()
            }
            return result
        }
    }
}
