/*
 * Wraps a tile provider with a read-through disk cache. getTile tries readTile first; on a miss it
 * asks the wrapped provider and stores usable tiles through writeTile. Each cache entry uses three
 * value slots, which hold the data, the height and the width.
 */
package com.jalberix.wialon.presentation.map.base.google

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import com.jalberix.wialon.presentation.map.base.cache.DiskLruCache
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * Serves tiles of [provider] from a disk cache and stores each tile fetched from it. Entries hold
 * the tile data, height and width, keyed by x, y, zoom and [keyTag] so that layers stay apart.
 */
class GmsCachedTileProvider(
    private val keyTag: String,
    private val provider: TileProvider,
    private val cache: DiskLruCache
) : TileProvider {

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        // For example, x 3, y 5 and zoom 4 give "3_5_4_" followed by keyTag.
        val key = "${x}_${y}_${zoom}_$keyTag"
        readTile(key)?.let { return it }
        val tile = provider.getTile(x, y, zoom)
        // Null tiles, NO_TILE and tiles without data are returned but not cached, so they are
        // requested again the next time.
        if (tile != null && tile != TileProvider.NO_TILE && tile.data != null) writeTile(key, tile)
        return tile
    }

    /**
     * An IOException while reading counts as a miss, and getTile then fetches the tile from the
     * provider.
     */
    private fun readTile(key: String): Tile? = try {
        cache[key]?.let { snapshot ->
            val data = snapshot.getInputStream(INDEX_DATA).use { it.readBytes() }
            val height = DataInputStream(snapshot.getInputStream(INDEX_HEIGHT)).use { it.readInt() }
            val width = DataInputStream(snapshot.getInputStream(INDEX_WIDTH)).use { it.readInt() }
            Tile(width, height, data)
        }
    } catch (e: IOException) {
        null
    }

    private fun writeTile(key: String, tile: Tile) {
        // When edit returns null, the tile is simply not stored.
        val editor = cache.edit(key) ?: return
        try {
            editor.newOutputStream(INDEX_DATA).use { it.write(tile.data) }
            DataOutputStream(editor.newOutputStream(INDEX_HEIGHT)).use { it.writeInt(tile.height) }
            DataOutputStream(editor.newOutputStream(INDEX_WIDTH)).use { it.writeInt(tile.width) }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        editor.commit()
    }

    companion object {
        private const val INDEX_DATA = 0
        private const val INDEX_HEIGHT = 1
        private const val INDEX_WIDTH = 2
    }
}
