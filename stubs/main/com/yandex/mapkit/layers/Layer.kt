/* Stand-in for Yandex MapKit (not served): a tile layer; it keeps its URL source and whether it is on the map. */
package com.yandex.mapkit.layers

import com.yandex.mapkit.tiles.UrlProvider

class LayerOptions {
    var cached = false
        private set

    fun setCacheable(cacheable: Boolean) = apply { cached = cacheable }
}

class Layer(val id: String, val urlProvider: UrlProvider, private val onRemove: (Layer) -> Unit) {
    var isValid = true
        private set

    /** Tile version the layer was last asked to reload at. */
    var version: String? = null
        private set

    /**
     * Only records version; MapKit reloads the layer's tiles at it.
     */
    fun invalidate(version: String) {
        this.version = version
    }

    fun clear() {
        version = null
    }

    fun remove() {
        isValid = false
        onRemove(this)
    }
}
