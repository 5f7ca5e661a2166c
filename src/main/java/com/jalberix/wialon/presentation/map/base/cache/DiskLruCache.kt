/*
 * Keeps an in-memory index of entry sizes over the files in one directory. open builds the index
 * from the files already present. edit and Editor.commit move temporary files into place and
 * record the new size, and trimToSize then deletes least recently used entries until the total
 * fits. get returns open streams for any entry in the index. All public methods share the index,
 * the running size and the set of open edits under the instance lock, and get and edit throw once
 * close or delete has run.
 */
package com.jalberix.wialon.presentation.map.base.cache

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A small disk cache of entries with [valueCount] values each, kept under [maxSize] bytes by
 * dropping the least recently used entries. Value i of key k is the file "k.i" in [directory];
 * edits are written to ".tmp" files and become visible on [Editor.commit].
 */
class DiskLruCache private constructor(
    private val directory: File,
    private val valueCount: Int,
    private val maxSize: Long
) {
    /** Entry sizes in bytes, in access order (least recent first). */
    private val entries = LinkedHashMap<String, Long>(0, 0.75f, true)
    /**
     * The sum of all sizes in entries, kept in step by open, completeEdit and trimToSize.
     */
    private var size = 0L
    private var closed = false

    @Synchronized
    operator fun get(key: String): Snapshot? {
        checkOpen()
        // Only indexed keys are read, so a key whose files exist but are not in the index returns
        // null.
        if (!entries.containsKey(key)) return null
        val streams = try {
            (0 until valueCount).map { FileInputStream(valueFile(key, it)) }
        } catch (e: IOException) {
            return null
        }
        return Snapshot(streams)
    }

    /**
     * Returns null while another edit of the same key is open.
     */
    @Synchronized
    fun edit(key: String): Editor? {
        checkOpen()
        // add returns false when the key is already being edited, so each key has at most one
        // Editor until commit.
        if (!editing.add(key)) return null
        return Editor(key)
    }

    /**
     * Keys with an open Editor; completeEdit removes them. trimToSize never deletes these keys.
     */
    private val editing = mutableSetOf<String>()

    @Synchronized
    private fun completeEdit(key: String) {
        editing.remove(key)
        var newSize = 0L
        for (i in 0 until valueCount) {
            val tmp = tmpFile(key, i)
            val target = valueFile(key, i)
            // Only values written in this edit replace the old file. A value index left unwritten
            // keeps its previous file, whose length still counts, and a missing file counts as 0.
            if (tmp.exists()) {
                target.delete()
                // A failed rename throws after the key has already left editing, so a later edit
                // of the same key is still allowed.
                if (!tmp.renameTo(target)) throw IOException("Cannot rename $tmp")
            }
            newSize += target.length()
        }
        // put returns the previous size, so the total moves by the difference. For example, an
        // entry growing from 300 to 500 adds 200, and a new key of 500 adds 500. put also moves
        // the key to the most recent end.
        size += newSize - (entries.put(key, newSize) ?: 0L)
        trimToSize()
    }

    private fun trimToSize() {
        val iterator = entries.entries.iterator()
        // Walks from the least recently used entry and stops once the total fits. For example,
        // with maxSize 1000, a total of 1200 and oldest entries of 150 and 100, both are removed:
        // 1050 is still too large, 950 fits.
        while (size > maxSize && iterator.hasNext()) {
            val (key, entrySize) = iterator.next()
            if (key in editing) continue
            for (i in 0 until valueCount) valueFile(key, i).delete()
            size -= entrySize
            iterator.remove()
        }
    }

    @Synchronized
    fun close() {
        // Only the flag changes; the files and the index stay as they are.
        closed = true
    }

    /**
     * Closes the cache and removes all its files.
     */
    @Synchronized
    fun delete() {
        close()
        // Only files directly in the directory are listed, and each is deleted.
        directory.listFiles()?.forEach { it.delete() }
        entries.clear()
        size = 0
    }

    private fun checkOpen() {
        if (closed) throw IllegalStateException("cache is closed")
    }

    /**
     * A key must not contain characters a file name cannot hold, because it becomes the file name
     * as is.
     */
    private fun valueFile(key: String, index: Int) = File(directory, "$key.$index")

    private fun tmpFile(key: String, index: Int) = File(directory, "$key.$index.tmp")

    /** The values of one entry as read when the snapshot was taken. */
    class Snapshot internal constructor(private val streams: List<InputStream>) {
        // index runs from 0 to valueCount minus 1; other values throw IndexOutOfBoundsException.
        fun getInputStream(index: Int): InputStream = streams[index]
    }

    /** Writes the values of one entry. */
    inner class Editor internal constructor(private val key: String) {
        /**
         * Each call opens a new stream that overwrites the temporary file. The caller writes to it
         * and closes it before commit renames the file.
         */
        fun newOutputStream(index: Int): OutputStream = FileOutputStream(tmpFile(key, index))

        /**
         * Until commit runs, the key stays in editing and edit of that key keeps returning null.
         */
        fun commit() = completeEdit(key)
    }

    companion object {
        /**
         * Opens the cache in [directory], creating it if needed and indexing the entries already
         * there, oldest first.
         */
        @Throws(IOException::class)
        fun open(directory: File, appVersion: Int, valueCount: Int, maxSize: Long): DiskLruCache {
            // A non-positive valueCount or maxSize throws IllegalArgumentException.
            require(valueCount > 0 && maxSize > 0)
            if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Cannot create $directory")
            val cache = DiskLruCache(directory, valueCount, maxSize)
            val files = directory.listFiles().orEmpty()
            // Temporary files left by unfinished edits are discarded, so they never become values.
            files.filter { it.name.endsWith(".tmp") }.forEach { it.delete() }
            // Sorting by modification time before groupBy makes keys enter the index in the order
            // of their oldest file. That puts the least recent first, which is the eviction order.
            // The key is the name before the last dot, so "tile.1" becomes "tile".
            files.filter { !it.name.endsWith(".tmp") && it.exists() }
                .sortedBy { it.lastModified() }
                .groupBy { it.name.substringBeforeLast('.') }
                .forEach { (key, values) ->
                    if (values.size == valueCount) {
                        val entrySize = values.sumOf { it.length() }
                        cache.entries[key] = entrySize
                        cache.size += entrySize
                    } else {
                        values.forEach { it.delete() }
                    }
                }
            // Trims right away in case the files already present exceed maxSize.
            cache.trimToSize()
            return cache
        }
    }
}
